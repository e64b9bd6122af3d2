// Stand-in for Forge's CustomizeGuiOverlayEvent: the debug overlay text handlers may edit.
package net.minecraftforge.client.event;

import java.util.List;
import net.minecraftforge.eventbus.api.Event;

public abstract class CustomizeGuiOverlayEvent extends Event {
    public static class DebugText extends CustomizeGuiOverlayEvent {
        private final List<String> left;

        public DebugText(List<String> left) {
            this.left = left;
        }

        public List<String> getLeft() {
            return left;
        }
    }
}
