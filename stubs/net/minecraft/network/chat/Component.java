// Stand-in for Minecraft's Component: literal and translatable text, rendered by getString().
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.IllegalFormatException;

import net.minecraft.locale.Language;

public interface Component {
    String getString();

    static Component m_237113_(String text) {
        return () -> text;
    }

    static Component m_237115_(String key) {
        return m_237110_(key);
    }

    static Component m_237110_(String key, Object... args) {
        return () -> {
            Object[] rendered = Arrays.stream(args).map(arg -> arg instanceof Component c ? c.getString() : arg).toArray();
            try {
                // String.format accepts any specifier; the game's own parser takes only %s, %n$s
                // and %%.
                return String.format(Language.translate(key), rendered);
            } catch (IllegalFormatException exception) {
                return key;
            }
        };
    }
}
