/*
 * Draws the rift entity and level render stages outside a real frame so client tests can count or
 * measure what gets drawn, and builds the level state those tests draw against. The private render
 * step looks up the provider registered for the rift entity type, creates a renderer and feeds it
 * a fresh PoseStack and a caller-chosen buffer source. draw records vertex counts per render type
 * through it, while top keeps only vertex heights. stage clears the shared upload list before
 * posting the event, so its result holds only that stage's uploads. The other helpers place a
 * block, move a player and then tick the client, and build a rift with a chosen age.
 */
package com.cyrabex.pocketdimension;

import com.cyrabex.pocketdimension.entity.RiftEntity;
import com.cyrabex.pocketdimension.registry.ModRegistries;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.IntegratedClient;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

/** Shared steps of the client tests: draw through the registered renderer and the level stage event. */
final class Frames {
    static final String ABYSS = "riftbound_rift_abyss";
    static final String AURA = "riftbound_rift_aura";
    static final String ENERGY = "riftbound_rift_energy";

    private Frames() {
    }

    /**
     * The cast is unchecked because the registry lookup is not typed for RiftEntity; a type with
     * no registered provider fails at provider.create.
     */
    @SuppressWarnings("unchecked")
    private static void render(RiftEntity rift, float partialTick, MultiBufferSource buffers) {
        EntityRendererProvider<RiftEntity> provider =
                (EntityRendererProvider<RiftEntity>) EntityRenderersEvent.RegisterRenderers.RENDERERS.get(ModRegistries.RIFT.get());
        EntityRenderer<RiftEntity> renderer = provider.create(new EntityRendererProvider.Context());
        // Passes the rift's own m_146908_ value and the caller's partialTick, with a new PoseStack
        // so each call starts from an identity pose.
        renderer.m_7392_(rift, rift.m_146908_(), partialTick, new PoseStack(), buffers, 0xF000F0);
    }

    /** Vertices per render type; empty when the renderer asked for no buffer at all. */
    static Map<String, Integer> draw(RiftEntity rift, float partialTick) {
        MultiBufferSource.Recording buffers = new MultiBufferSource.Recording();
        render(rift, partialTick, buffers);
        // The recording source is created per call, so the counts cover this one render only.
        return buffers.vertexCounts();
    }

    /** Height of the highest vertex above the rift's origin. */
    static float top(RiftEntity rift) {
        // A one-element array lets the anonymous builder below update the running maximum; it
        // stays negative infinity if no vertex arrives.
        float[] top = {Float.NEGATIVE_INFINITY};
        BufferBuilder heights = new BufferBuilder() {
            @Override
            public VertexConsumer m_5483_(double x, double y, double z) {
                // Only y is kept. Returning this keeps the same builder for any calls chained on
                // the result.
                top[0] = Math.max(top[0], (float) y);
                return this;
            }
        };
        // Every render type is handed the same builder, so the maximum spans all layers;
        // partialTick is fixed at zero.
        render(rift, 0.0F, type -> heights);
        return top[0];
    }

    /** Uploads (vertices each) during one level stage, seen from the local player. */
    static List<Integer> stage(RenderLevelStageEvent.Stage stage) {
        // UPLOADS is shared static state; clearing it first keeps uploads from earlier stages or
        // tests out of the result.
        BufferUploader.UPLOADS.clear();
        // The camera is built from the local client player, so a client player must exist before
        // this is called.
        Camera camera = new Camera(Minecraft.m_91087_().f_91074_.m_20182_());
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), camera, 0.0F, 0));
        // Copied so that a later clear of the shared list does not change what the caller holds.
        return List.copyOf(BufferUploader.UPLOADS);
    }

    static List<Integer> aurora() {
        return stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES);
    }

    static void place(ServerLevel level, Block block, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        // Sets the state that m_5573_ returns for a placement context at pos, rather than a fixed
        // state, with flag value 3.
        level.m_7731_(pos, block.m_5573_(new BlockPlaceContext(level, pos)), 3);
    }

    /** Moves the player without a server tick (no Veil), and lets the client follow. */
    static void moveTo(ServerPlayer player, ServerLevel level, double x, double y, double z) {
        player.m_8999_(level, x, y, z, 0.0F, 0.0F);
        IntegratedClient.tick();
    }

    /**
     * The rift is never passed to m_7678_'s level through m_7967_; the age argument is written
     * straight into f_19797_.
     */
    static RiftEntity rift(ServerLevel level, double x, double y, double z, int age) {
        RiftEntity rift = new RiftEntity(ModRegistries.RIFT.get(), level);
        rift.m_7678_(x, y, z, 0.0F, 0.0F);
        rift.f_19797_ = age;
        return rift;
    }
}
