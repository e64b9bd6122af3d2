// Stand-in for Minecraft's SharedConstants: only the chat-character check this mod calls.
package net.minecraft;

public final class SharedConstants {
    public static boolean m_136188_(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }
}
