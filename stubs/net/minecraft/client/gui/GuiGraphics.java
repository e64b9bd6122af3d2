// Stand-in for Minecraft's GuiGraphics: records texts at their posed positions, blitted textures and the tooltip; fills draw nothing.
package net.minecraft.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.joml.Vector3f;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    public final List<Text> texts = new ArrayList<>();
    public final List<ResourceLocation> blits = new ArrayList<>();
    public String tooltip;
    private int[] scissor;

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        int width = font.m_92895_(text);
        // Text outside the scissor box is dropped whole, with a line height of 9 assumed, rather
        // than clipped as the game does when drawing.
        if (scissor == null || x + width > scissor[0] && x < scissor[2] && y + 9 > scissor[1] && y < scissor[3]) {
            Vector3f at = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0.0F));
            texts.add(new Text(text, Math.round(at.x), Math.round(at.y)));
        }
        return x + width;
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        RenderSystem.setShaderTexture(0, texture);
        blits.add(texture);
    }

    /**
     * Only one box is kept, whereas the game stacks nested boxes, intersects them, and goes back
     * to the outer box when one is disabled.
     */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        scissor = new int[] {x1, y1, x2, y2};
    }

    public void m_280618_() {
        scissor = null;
    }

    public void m_280557_(Font font, Component text, int x, int y) {
        tooltip = text.getString();
    }

    public record Text(String text, int x, int y) {
    }
}
