// Stand-in for Minecraft's ItemRenderer: records each model it is asked to render.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.ItemModelShaper;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemRenderer {
    public final List<BakedModel> rendered = new ArrayList<>();
    private final ItemModelShaper shaper;

    public ItemRenderer(ItemModelShaper shaper) {
        this.shaper = shaper;
    }

    public ItemModelShaper m_115103_() {
        return shaper;
    }

    /**
     * Only the model is recorded; the game draws its quads, or uses the item's custom renderer for
     * built-in models.
     */
    public void m_115143_(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay, BakedModel model) {
        rendered.add(model);
    }
}
