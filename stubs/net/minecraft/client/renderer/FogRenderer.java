// Stand-in for Minecraft's FogRenderer: fog is GL state, so nothing is done.
package net.minecraft.client.renderer;

public class FogRenderer {
    public static void m_109017_() {
    }
}
