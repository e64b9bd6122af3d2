/*
 * Sets this dimension's sky and fog appearance on the client. The constructor turns off clouds and
 * the built-in sky type, and the fog colour is one constant. renderSky draws two textured cubes
 * around the camera that turn slowly with game time. renderSky changes blend, depth-write and
 * shader-colour state, draws, restores that state by hand, and runs the supplied fog setup both
 * before and after. renderCube does the per-face work, uploading each face as its own four-vertex
 * batch.
 */
package com.cyrabex.pocketdimension.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class VoidDimensionEffects extends DimensionSpecialEffects {
  private static final ResourceLocation COSMIC_SKY =
    new ResourceLocation("pocket_dimension", "textures/environment/void_sky.png");

  public VoidDimensionEffects() {
    // A NaN cloud height means no clouds are drawn, and SkyType.NONE leaves the sky entirely to
    // renderSky.
    super(Float.NaN, false, DimensionSpecialEffects.SkyType.NONE, true, true);
  }

  @Override
  public Vec3 m_5927_(Vec3 fogColor, float brightness) {
    // Ignores both inputs; the channels 0.018, 0.006 and 0.038 on a 0..1 scale give a
    // purple-tinted near black, with blue strongest and green weakest.
    return new Vec3(0.018D, 0.006D, 0.038D);
  }

  @Override
  public boolean m_5781_(int x, int y) {
    // Answers false for every x and y.
    return false;
  }

  @Override
  public float[] m_7518_(float timeOfDay, float partialTicks) {
    // Null for every time of day and partial tick.
    return null;
  }

  @Override
  public boolean renderSky(ClientLevel level,
                           int ticks,
                           float partialTick,
                           PoseStack poseStack,
                           Camera camera,
                           Matrix4f projectionMatrix,
                           boolean isFoggy,
                           Runnable setupFog) {
    setupFog.run();
    FogRenderer.m_109017_();
    RenderSystem.enableBlend();
    RenderSystem.defaultBlendFunc();
    // Depth writes are off, so the sky leaves the depth buffer untouched and world geometry drawn
    // later is not hidden by it; they are turned back on after both cubes.
    RenderSystem.depthMask(false);
    // This shader must agree with the vertex format in renderCube, where each vertex gives
    // position, texture coordinate and colour.
    RenderSystem.setShader(GameRenderer::m_172820_);
    RenderSystem.setShaderTexture(0, COSMIC_SKY);
    // A neutral shader colour means only the per-vertex colours tint the texture.
    RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

    // Adding partialTick keeps the rotation smooth between ticks; for example, ticks 1000 with
    // partialTick 0.5 gives 1000.5.
    float age = ticks + partialTick;

    // Two slowly counter-rotating sky cubes: an opaque base and a faint tilted overlay.
    poseStack.m_85836_();
    // Turns 0.0018 degrees per tick, so at age 20000 the base has turned 36 degrees.
    poseStack.m_252781_(Axis.f_252436_.m_252977_(age * 0.0018F));
    renderCube(poseStack, 100.0F, 184, 145, 224, 255);
    poseStack.m_85849_();

    poseStack.m_85836_();
    // Same axis as the base but turning the other way, about 1.8 times as fast, from a 31-degree
    // start: at age 1000 it sits at 31 - 3.2 = 27.8 degrees. It is then tilted 17 degrees about a
    // second axis.
    poseStack.m_252781_(Axis.f_252436_.m_252977_(-age * 0.0032F + 31.0F));
    poseStack.m_252781_(Axis.f_252529_.m_252977_(17.0F));
    // Size 96 puts this cube inside the base cube of 100, and alpha 34 of 255 is about 13%
    // opacity, blended over the base.
    renderCube(poseStack, 96.0F, 112, 72, 180, 34);
    poseStack.m_85849_();

    // Resets the colour, depth-write and blend state changed above, so rendering after the sky
    // starts from the defaults.
    RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    RenderSystem.depthMask(true);
    RenderSystem.disableBlend();
    RenderSystem.defaultBlendFunc();
    setupFog.run();
    // Returning true reports that the sky has been drawn here.
    return true;
  }

  private static void renderCube(PoseStack poseStack, float size, int red, int green, int blue, int alpha) {
    // Six faces come from one quad, which lies at -size on one axis and spans -size..size on the
    // other two. Each case rotates it onto a different side of the cube, and face 0 leaves it in
    // place.
    Tesselator tesselator = Tesselator.m_85913_();
    for (int face = 0; face < 6; face++) {
      // Pushing and popping per face stops the rotations from stacking from one face to the next.
      poseStack.m_85836_();
      switch (face) {
        case 1 -> poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        case 2 -> poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        case 3 -> poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
        case 4 -> poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F));
        case 5 -> poseStack.m_252781_(Axis.f_252403_.m_252977_(-90.0F));
        default -> {
        }
      }

      Matrix4f matrix = poseStack.m_85850_().m_252922_();
      // Each face begins, fills and uploads its own batch of four vertices, and all four vertices
      // share one colour.
      BufferBuilder builder = tesselator.m_85915_();
      builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
      builder.m_252986_(matrix, -size, -size, -size).m_7421_(0.0F, 0.0F).m_6122_(red, green, blue, alpha).m_5752_();
      builder.m_252986_(matrix, -size, -size, size).m_7421_(0.0F, 1.0F).m_6122_(red, green, blue, alpha).m_5752_();
      builder.m_252986_(matrix, size, -size, size).m_7421_(1.0F, 1.0F).m_6122_(red, green, blue, alpha).m_5752_();
      builder.m_252986_(matrix, size, -size, -size).m_7421_(1.0F, 0.0F).m_6122_(red, green, blue, alpha).m_5752_();
      BufferUploader.m_231202_(builder.m_231175_());
      poseStack.m_85849_();
    }
  }
}
