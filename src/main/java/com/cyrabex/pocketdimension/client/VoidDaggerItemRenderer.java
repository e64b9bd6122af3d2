/*
 * Draws one item in two ways depending on where it is shown: GUI slots get a flat textured quad,
 * and every other display context gets a separately registered baked model drawn through the
 * game's item renderer. The override that receives each stack picks the path. renderIcon builds
 * the quad from four addIconVertex calls. renderHeldModel looks up HELD_MODEL on each call and
 * wraps its draw in a pose-stack push and pop. No per-frame state is kept between draws.
 */
package com.cyrabex.pocketdimension.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public final class VoidDaggerItemRenderer extends BlockEntityWithoutLevelRenderer {

  /**
   * Texture for the GUI quad; a render type keyed by this location is requested on every icon
   * draw.
   */
  private static final ResourceLocation ICON_TEXTURE =
    new ResourceLocation("riftbound", "textures/item/rift_tablet_icon.png");

  /**
   * renderHeldModel fetches the baked model by this key on every non-GUI draw.
   */
  public static final ModelResourceLocation HELD_MODEL =
    new ModelResourceLocation("riftbound", "rift_tablet_held", "inventory");

  public VoidDaggerItemRenderer(BlockEntityRenderDispatcher blockEntityRenderDispatcher) {
    // Can only be built where a Minecraft client instance exists, since the second super argument
    // is read from it.
    super(blockEntityRenderDispatcher, Minecraft.m_91087_().m_167973_());
  }

  @Override
  public void m_108829_(ItemStack stack,
                        ItemDisplayContext displayContext,
                        PoseStack poseStack,
                        MultiBufferSource buffer,
                        int packedLight,
                        int packedOverlay) {
    // Inventory slots show a flat icon; every other context uses the held model.
    if (displayContext == ItemDisplayContext.GUI) {
      renderIcon(poseStack, buffer, packedLight, packedOverlay);
      return;
    }

    renderHeldModel(stack, displayContext, poseStack, buffer, packedLight, packedOverlay);
  }

  @Override
  public void m_6213_(ResourceManager resourceManager) {
  }

  private static void renderHeldModel(ItemStack stack,
                                      ItemDisplayContext displayContext,
                                      PoseStack poseStack,
                                      MultiBufferSource buffer,
                                      int packedLight,
                                      int packedOverlay) {
    ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
    // Looked up on every call through the item renderer's model lookup, keyed by HELD_MODEL.
    BakedModel model = itemRenderer.m_115103_().m_109393_().m_119422_(HELD_MODEL);

    // The matching pop after the draw keeps the half-unit translation from leaking into the
    // caller's pose stack.
    poseStack.m_85836_();
    // Moves the origin half a unit along each axis, to the centre of the unit space this renderer
    // draws in, before the model's own transforms apply.
    poseStack.m_252880_(0.5F, 0.5F, 0.5F);
    // The boolean is true only for the first-person and third-person left-hand contexts;
    // FIRST_PERSON_RIGHT_HAND or GROUND, for example, pass false.
    itemRenderer.m_115143_(
      stack,
      displayContext,
      displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
        || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
      poseStack,
      buffer,
      packedLight,
      packedOverlay,
      model
    );
    poseStack.m_85849_();
  }

  private static void renderIcon(PoseStack poseStack,
                                 MultiBufferSource buffer,
                                 int packedLight,
                                 int packedOverlay) {
    // Takes the current top pose's matrix, so the quad inherits whatever transforms the caller set
    // up for the slot.
    Matrix4f matrix = poseStack.m_85850_().m_252922_();
    VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(ICON_TEXTURE));

    // One quad covering 0..1 on x and y at z = 0.5, the middle of the slot's unit depth. The y axis
    // points up the slot, so the top edge (y = 1) takes the texture's top row (v = 0).
    addIconVertex(consumer, matrix, 0.0F, 1.0F, 0.5F, 0.0F, 0.0F, packedLight, packedOverlay);
    addIconVertex(consumer, matrix, 1.0F, 1.0F, 0.5F, 1.0F, 0.0F, packedLight, packedOverlay);
    addIconVertex(consumer, matrix, 1.0F, 0.0F, 0.5F, 1.0F, 1.0F, packedLight, packedOverlay);
    addIconVertex(consumer, matrix, 0.0F, 0.0F, 0.5F, 0.0F, 1.0F, packedLight, packedOverlay);
  }

  private static void addIconVertex(VertexConsumer consumer,
                                    Matrix4f matrix,
                                    float x,
                                    float y,
                                    float z,
                                    float u,
                                    float v,
                                    int packedLight,
                                    int packedOverlay) {
    // Each vertex is white and fully opaque (255 on all four channels), so the texture shows
    // unchanged. The normal (0, 0, 1) is passed as is, not through the matrix.
    consumer.m_252986_(matrix, x, y, z)
      .m_6122_(255, 255, 255, 255)
      .m_7421_(u, v)
      .m_86008_(packedOverlay)
      .m_85969_(packedLight)
      .m_5601_(0.0F, 0.0F, 1.0F)
      .m_5752_();
  }
}
