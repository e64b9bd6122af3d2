// Stand-in for Minecraft's Language: the translations the host loads from the mods' en_us.json files.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    public static void load(Map<String, String> entries) {
        TRANSLATIONS.putAll(entries);
    }

    public static String translate(String key) {
        return TRANSLATIONS.getOrDefault(key, key);
    }
}
