// Stand-in for the game's RenderSystem: records the shader textures set (missing ones too); other GL state is ignored.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    public static final ResourceLocation[] SHADER_TEXTURES = new ResourceLocation[12];
    public static final Set<ResourceLocation> MISSING_TEXTURES = new LinkedHashSet<>();

    /**
     * Records the texture and lists it as missing when it is absent from the classpath; the game's
     * RenderSystem binds it instead.
     */
    public static void setShaderTexture(int unit, ResourceLocation texture) {
        SHADER_TEXTURES[unit] = texture;
        if (RenderSystem.class.getClassLoader().getResource("assets/" + texture.m_135827_() + "/" + texture.m_135815_()) == null) {
            MISSING_TEXTURES.add(texture);
        }
    }

    /**
     * Empty here, as are all the methods below, where the game's versions set render state.
     */
    public static void setShader(Supplier<ShaderInstance> shader) {
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFunc(GlStateManager.SourceFactor source, GlStateManager.DestFactor dest) {
    }

    public static void depthMask(boolean write) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }
}
