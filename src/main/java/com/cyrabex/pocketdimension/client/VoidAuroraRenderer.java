/*
 * Draws glowing curtains rising from the exposed edges of void floor and platform blocks near
 * f_91074_ in THE_VOID, once per frame at the AFTER_PARTICLES stage. refreshEdges scans a box
 * around f_91074_'s block position and caches EdgeFace records in static fields. It rescans only
 * when the level changes, the position moves more than 4, or 10 game ticks have passed. render
 * then draws every cached edge through one QUADS buffer with additive blending and depth writes
 * off. Each curtain is a stack of GRADIENT_STEPS quads whose height, colour and alpha are driven
 * by m_14031_ terms of time and position along the edge, plus a thin root strip at its base.
 */
package com.cyrabex.pocketdimension.client;

import com.cyrabex.pocketdimension.PocketDimensionMod;
import com.cyrabex.pocketdimension.block.VoidFloorBlock;
import com.cyrabex.pocketdimension.block.VoidPlatformBlock;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

public final class VoidAuroraRenderer {
    /**
     * x and z each span -14 to +14, which is 29 columns, and y spans six layers, so each rescan
     * reads 29 * 29 * 6 = 5046 block states.
     */
    private static final int SCAN_RADIUS = 14;
    private static final int GRADIENT_STEPS = 14;
    /**
     * A positive WALL_OFFSET would move each curtain inward from its block face. At 0 the curtain
     * lies on the face itself.
     */
    private static final float WALL_OFFSET = 0.000F;
    /**
     * cachedLevel starts null, so the first call always scans. The other cached fields describe
     * the last scan.
     */
    private static ClientLevel cachedLevel;
    private static BlockPos cachedOrigin = BlockPos.f_121853_;
    private static long cachedScanTick = Long.MIN_VALUE;
    private static List<EdgeFace> cachedEdges = List.of();

    private VoidAuroraRenderer() {
    }

    public static void render(RenderLevelStageEvent event) {
        // The event fires for several stages, and only AFTER_PARTICLES draws anything.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }
        if (!minecraft.f_91074_.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID)) {
            return;
        }

        // The refresh runs before the empty check, so once no edges are in range, drawing stops
        // after the next rescan.
        refreshEdges(minecraft.f_91073_, minecraft.f_91074_.m_20183_());
        if (cachedEdges.isEmpty()) {
            return;
        }

        float partialTick = event.getPartialTick();
        // Adding partialTick to the render tick lets the animation move between ticks instead of
        // stepping.
        float age = event.getRenderTick() + partialTick;
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();
        // Translating by the negated camera position lets vertices be given in world coordinates.
        // The m_85849_ call at the end must stay paired with this push.
        poseStack.m_85836_();
        poseStack.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        RenderSystem.enableBlend();
        // SRC_ALPHA with ONE adds alpha-scaled colour, so overlapping curtains brighten. Depth
        // writes are off so they do not hide one another, and culling is off so both sides show.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);

        // Every edge goes into one buffer in QUADS mode with the f_85815_ format and is sent in a
        // single upload. Each renderCurtain call adds four vertices per quad.
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        for (EdgeFace edge : cachedEdges) {
            renderCurtain(builder, matrix, edge, age);
        }
        BufferUploader.m_231202_(builder.m_231175_());

        // State is restored in reverse order, so later rendering sees the usual blend, depth mask
        // and culling.
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        poseStack.m_85849_();
    }

    // Rescans nearby platform edges only when the level changes, the player moves or the cache is stale.
    private static void refreshEdges(ClientLevel level, BlockPos origin) {
        long gameTime = level.m_46467_();
        boolean moved = origin.m_123333_(cachedOrigin) > 4;
        // The cache is reused only if all three checks hold. For example, after a scan at game
        // time 200, a call at 209 reuses it and one at 210 rescans.
        if (level == cachedLevel && !moved && gameTime - cachedScanTick < 10L) {
            return;
        }

        cachedLevel = level;
        cachedOrigin = origin.m_7949_();
        cachedScanTick = gameTime;

        List<EdgeFace> edges = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Layers run from 4 below origin's y to 1 above it.
        for (int y = origin.m_123342_() - 4; y <= origin.m_123342_() + 1; y++) {
            for (int x = origin.m_123341_() - SCAN_RADIUS; x <= origin.m_123341_() + SCAN_RADIUS; x++) {
                for (int z = origin.m_123343_() - SCAN_RADIUS; z <= origin.m_123343_() + SCAN_RADIUS; z++) {
                    cursor.m_122178_(x, y, z);
                    BlockState state = level.m_8055_(cursor);
                    // Only VoidFloorBlock and VoidPlatformBlock states are examined. The edge
                    // properties come from VoidFloorBlock for both, and the m_61138_ check guards
                    // the read, so a state lacking a property adds no edge.
                    if (!(state.m_60734_() instanceof VoidFloorBlock) && !(state.m_60734_() instanceof VoidPlatformBlock)) {
                        continue;
                    }
                    for (Direction direction : Direction.Plane.HORIZONTAL) {
                        BooleanProperty property = edgeProperty(direction);
                        if (state.m_61138_(property) && state.m_61143_(property)) {
                            // cursor is reused across iterations, so each EdgeFace stores
                            // cursor.m_7949_() instead of cursor, whose coordinates keep changing.
                            edges.add(new EdgeFace(cursor.m_7949_(), direction));
                        }
                    }
                }
            }
        }
        // List.copyOf gives an unmodifiable list, so render iterates a list that nothing can
        // change.
        cachedEdges = List.copyOf(edges);
    }

    private static void renderCurtain(BufferBuilder builder, Matrix4f matrix, EdgeFace edge, float age) {
        BlockPos pos = edge.pos();
        Direction direction = edge.direction();
        // A north or south face runs along x, so u, the coordinate along the edge, is x; east and
        // west faces use z. u0 and u1 are the edge's two ends.
        boolean alongX = direction.m_122434_() == Direction.Axis.Z;
        float u0 = alongX ? pos.m_123341_() : pos.m_123343_();
        float u1 = u0 + 1.0F;
        // Heights are sampled at each end, so edges side by side on the same axis share a height
        // at their common end and the curtain appears continuous.
        float h0 = auroraHeight(age, u0);
        float h1 = auroraHeight(age, u1);
        // The curtain starts 1.015 above the block's y.
        float baseY = pos.m_123342_() + 1.015F;
        float a0x;
        float a0z;
        float a1x;
        float a1z;
        if (alongX) {
            a0x = pos.m_123341_();
            a1x = pos.m_123341_() + 1.0F;
            // A SOUTH face lies at z + 1 and a NORTH face at z, each moved inward by WALL_OFFSET.
            // The else branch does the same on x for EAST and WEST.
            a0z = a1z = pos.m_123343_() + (direction == Direction.SOUTH ? 1.0F - WALL_OFFSET : WALL_OFFSET);
        } else {
            a0z = pos.m_123343_();
            a1z = pos.m_123343_() + 1.0F;
            a0x = a1x = pos.m_123341_() + (direction == Direction.EAST ? 1.0F - WALL_OFFSET : WALL_OFFSET);
        }

        // palette0 and palette1 choose each end's colour through the Mth.m_14179_ calls below.
        // Blue is 255 at either end.
        float palette0 = 0.5F + 0.5F * Mth.m_14031_(age * 0.035F + u0 * 0.58F);
        float palette1 = 0.5F + 0.5F * Mth.m_14031_(age * 0.035F + u1 * 0.58F);
        for (int i = 0; i < GRADIENT_STEPS; i++) {
            // v0 and v1 are the band's lower and upper fractions of the height. With 14 steps,
            // band 0 covers 0 to about 0.071.
            float v0 = i / (float) GRADIENT_STEPS;
            float v1 = (i + 1) / (float) GRADIENT_STEPS;
            int alpha00 = auroraAlpha(v0, age, u0);
            int alpha01 = auroraAlpha(v1, age, u0);
            int alpha10 = auroraAlpha(v0, age, u1);
            int alpha11 = auroraAlpha(v1, age, u1);
            int r0 = Mth.m_14143_(Mth.m_14179_(palette0, 198.0F, 67.0F));
            int g0 = Mth.m_14143_(Mth.m_14179_(palette0, 46.0F, 188.0F));
            int b0 = Mth.m_14143_(Mth.m_14179_(palette0, 255.0F, 255.0F));
            int r1 = Mth.m_14143_(Mth.m_14179_(palette1, 198.0F, 67.0F));
            int g1 = Mth.m_14143_(Mth.m_14179_(palette1, 46.0F, 188.0F));
            int b1 = Mth.m_14143_(Mth.m_14179_(palette1, 255.0F, 255.0F));

            // Scaling each end's height by v makes the bands follow h0 at one end and h1 at the
            // other.
            float y00 = baseY + h0 * v0;
            float y01 = baseY + h0 * v1;
            float y10 = baseY + h1 * v0;
            float y11 = baseY + h1 * v1;
            // The corners go lower-start, lower-end, upper-end, upper-start, which gives one quad
            // per band.
            builder.m_252986_(matrix, a0x, y00, a0z).m_6122_(r0, g0, b0, alpha00).m_5752_();
            builder.m_252986_(matrix, a1x, y10, a1z).m_6122_(r1, g1, b1, alpha10).m_5752_();
            builder.m_252986_(matrix, a1x, y11, a1z).m_6122_(r1, g1, b1, alpha11).m_5752_();
            builder.m_252986_(matrix, a0x, y01, a0z).m_6122_(r0, g0, b0, alpha01).m_5752_();
        }

        // The root strip runs from 0.008 below baseY to 0.075 above it, with a different colour at
        // each end. If m_14031_ stays within -1 to 1, its bottom alpha ranges from 150 to 220, and
        // the top fades to 18.
        float rootPulse = 0.5F + 0.5F * Mth.m_14031_(age * 0.12F + u0 * 0.9F);
        int rootAlpha = (int) (150.0F + rootPulse * 70.0F);
        builder.m_252986_(matrix, a0x, baseY - 0.008F, a0z).m_6122_(98, 210, 255, rootAlpha).m_5752_();
        builder.m_252986_(matrix, a1x, baseY - 0.008F, a1z).m_6122_(191, 82, 255, rootAlpha).m_5752_();
        builder.m_252986_(matrix, a1x, baseY + 0.075F, a1z).m_6122_(191, 82, 255, 18).m_5752_();
        builder.m_252986_(matrix, a0x, baseY + 0.075F, a0z).m_6122_(98, 210, 255, 18).m_5752_();
    }

    /**
     * If each m_14031_ term stays within -1 to 1, the height stays between 1.35 - 0.49 = 0.86 and
     * 1.35 + 0.49 = 1.84 blocks.
     */
    private static float auroraHeight(float age, float u) {
        return 1.35F
            + Mth.m_14031_(age * 0.055F + u * 0.62F) * 0.32F
            + Mth.m_14031_(age * 0.021F - u * 0.29F) * 0.17F;
    }

    /**
     * Alpha falls with the square of 1 - v, from 245 times ripple at the bottom to 0 at the top.
     * For example, v = 0.5 gives 245 * 0.25 * ripple, at most 61. The clamp holds the result
     * within 0 to 245.
     */
    private static int auroraAlpha(float v, float age, float u) {
        float fade = 1.0F - v;
        float ripple = 0.78F + 0.22F * Mth.m_14031_(age * 0.075F + u * 0.83F - v * 7.2F);
        return Mth.m_14045_((int) (245.0F * fade * fade * ripple), 0, 245);
    }

    /**
     * Vertical directions throw, but refreshEdges, the only caller, passes only
     * Direction.Plane.HORIZONTAL.
     */
    private static BooleanProperty edgeProperty(Direction direction) {
        return switch (direction) {
            case NORTH -> VoidFloorBlock.NORTH;
            case EAST -> VoidFloorBlock.EAST;
            case SOUTH -> VoidFloorBlock.SOUTH;
            case WEST -> VoidFloorBlock.WEST;
            default -> throw new IllegalArgumentException("Vertical direction has no platform edge");
        };
    }

    /**
     * Pairs a platform block position with the horizontal face on which a curtain is drawn.
     */
    private record EdgeFace(BlockPos pos, Direction direction) {
    }
}
