// Stand-in for Minecraft's KeyMapping: a press queues a click, consumeClick takes one; all mappings are kept by name.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.LinkedHashMap;
import java.util.Map;

public class KeyMapping {
    public static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private int clicks;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        ALL.put(name, this);
    }

    public void click() {
        clicks++;
    }

    public boolean m_90859_() {
        if (clicks == 0) {
            return false;
        }
        clicks--;
        return true;
    }
}
