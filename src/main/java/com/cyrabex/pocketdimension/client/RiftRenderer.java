/*
 * Draws a tear-shaped rift out of flat coloured quads built every frame. A non-personal rift in
 * PocketDimensionMod.THE_VOID is drawn as an arched doorway instead. The render method turns the
 * entity's opening or closing state into one progress scalar, and buildFrame samples seventeen
 * points along the tear into a TearFrame of edge positions and reveal weights. The layer methods
 * then read that frame and emit geometry into one of three render types: abyss, aura and energy.
 * Each effect's timing comes from smoothRange and pulse windows over progress, so every layer
 * fades in and out at its own point of the animation.
 */
package com.cyrabex.pocketdimension.client;

import com.cyrabex.pocketdimension.PocketDimensionConfig;
import com.cyrabex.pocketdimension.PocketDimensionMod;
import com.cyrabex.pocketdimension.entity.RiftEntity;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public final class RiftRenderer extends EntityRenderer<RiftEntity> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("pocket_dimension", "textures/entity/rift.png");
	/**
	 * Full height of the tear in local units. yAt spreads the seventeen points evenly from -1.45
	 * to 1.45, and the render method offsets non-personal rifts by half of this value.
	 */
	private static final float RIFT_HEIGHT = 2.90F;
	/**
	 * The three render types share vertex format, quad mode and the 1536 size argument. They
	 * differ in the sixth argument (false here, true for the other two) and in the shard state
	 * built by StateAccess. The render method fetches a consumer for each in the order abyss,
	 * aura, energy.
	 */
	private static final RenderType ABYSS_RENDER_TYPE = RenderType.m_173215_(
		"riftbound_rift_abyss",
		DefaultVertexFormat.f_85815_,
		VertexFormat.Mode.QUADS,
		1536,
		false,
		false,
		StateAccess.abyssState()
	);
	private static final RenderType AURA_RENDER_TYPE = RenderType.m_173215_(
		"riftbound_rift_aura",
		DefaultVertexFormat.f_85815_,
		VertexFormat.Mode.QUADS,
		1536,
		false,
		true,
		StateAccess.auraState()
	);
	private static final RenderType ENERGY_RENDER_TYPE = RenderType.m_173215_(
		"riftbound_rift_energy",
		DefaultVertexFormat.f_85815_,
		VertexFormat.Mode.QUADS,
		1536,
		false,
		true,
		StateAccess.energyState()
	);

	/**
	 * Horizontal offsets of the left edge at each of the seventeen points, scaled by localSplit in
	 * buildFrame. The widest bulge is around indices 7 to 9, and both ends stay near zero so the
	 * tear narrows to points at top and bottom. buildFrame sizes every array from
	 * LEFT_SHAPE.length, so RIGHT_SHAPE must keep the same length.
	 */
	private static final float[] LEFT_SHAPE = {
		-0.018F, -0.130F, -0.250F, -0.330F, -0.480F, -0.550F,
		-0.680F, -0.620F, -0.780F, -0.660F, -0.720F, -0.540F,
		-0.460F, -0.310F, -0.220F, -0.100F, -0.015F
	};

	/**
	 * Not a mirror of LEFT_SHAPE, so the opening is asymmetric. At index 8 a full split spans
	 * -0.78 to 0.69, a width of 1.47.
	 */
	private static final float[] RIGHT_SHAPE = {
		0.020F, 0.110F, 0.200F, 0.370F, 0.430F, 0.610F,
		0.570F, 0.740F, 0.690F, 0.790F, 0.630F, 0.590F,
		0.410F, 0.360F, 0.190F, 0.120F, 0.018F
	};

	/**
	 * Point indices used in three places: localSplit adds a timed yank around them,
	 * renderGripPulls draws strands there and renderClosingSutures stitches there. Each index must
	 * stay below seventeen.
	 */
	private static final int[] GRIP_INDICES = {4, 7, 10, 13};

	public RiftRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 0.0F;
	}

	@Override
	public void m_7392_(RiftEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
						MultiBufferSource buffer, int packedLight) {
		// Residue rifts draw nothing, not even the base renderer call at the end.
		if (entity.isResidue()) {
			return;
		}

		float closingProgress = entity.closingProgress(partialTick);
		// One progress value drives every layer. While closing it falls from 1 to 0 as
		// closingProgress goes from 0.04 to 0.84; for example, 0.44 is halfway through that window
		// and gives 0.5. Otherwise the entity's open progress is used directly.
		float progress = entity.isClosing() ? 1.0F - smoothRange(closingProgress, 0.04F, 0.84F) : entity.openProgress(partialTick);
		// Skips an essentially closed rift, but only before closingProgress 0.68. The seal in
		// renderClosingSutures runs from 0.64 to 1.0, while progress has already reached 0 at
		// 0.84, so those late closing frames must still be drawn.
		if (progress <= 0.006F && closingProgress < 0.68F) {
			return;
		}

		// Tick count plus partial tick gives a continuous time for every oscillation below.
		float age = entity.f_19797_ + partialTick;
		TearFrame frame = buildFrame(age, progress, entity.instability());
		// Door mode needs a non-personal rift in THE_VOID; personal rifts keep the tear look
		// wherever they are.
		boolean pocketDoor = !entity.isPersonal() && entity.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID);

		poseStack.m_85836_();
		// Turns the local frame by 180 minus the entity's m_146908_ value before any geometry is
		// placed.
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - entity.m_146908_()));
		// Personal rifts get a 0.055 offset and an extra -90 degree turn. The others are offset by
		// 1.45, half of RIFT_HEIGHT, which matches the lowest tear point from yAt.
		if (entity.isPersonal()) {
			poseStack.m_252880_(0.0F, 0.055F, 0.0F);
			poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
		} else {
			poseStack.m_252880_(0.0F, RIFT_HEIGHT * 0.5F, 0.0F);
		}

		// Every layer shares this one matrix. Geometry is given in the tear's local units and
		// transformed per vertex in addQuad.
		Matrix4f matrix = poseStack.m_85850_().m_252922_();
		// Abyss layer first: either the doorway fill or the dark interior of the tear.
		VertexConsumer abyss = buffer.m_6299_(ABYSS_RENDER_TYPE);
		if (pocketDoor) {
			renderDoorSilhouette(matrix, abyss, progress);
		} else {
			renderAbyss(matrix, abyss, frame, age, progress);
		}

		// Aura layer: either door depth and frame, or halo, walls, shading and rim around the
		// tear. Torn fragments are added only while the tear is not closing.
		VertexConsumer aura = buffer.m_6299_(AURA_RENDER_TYPE);
		if (pocketDoor) {
			renderDoorDepth(matrix, aura, progress);
			renderDoorFrame(matrix, aura, age, progress);
		} else {
			renderOuterDistortion(matrix, aura, frame, age, progress);
			renderDepthWalls(matrix, aura, frame, progress);
			renderAbyssShading(matrix, aura, frame, age, progress);
			renderRim(matrix, aura, frame, age, progress);
		}
		if (!pocketDoor && !entity.isClosing()) {
			renderTornFragments(matrix, aura, frame, age, progress);
		}

		// Energy layer: door runes, or the tear's effects. Those are sutures while closing, or the
		// fracture network and grip pulls while opening, followed in both cases by interior
		// currents and edge crawl.
		VertexConsumer energy = buffer.m_6299_(ENERGY_RENDER_TYPE);
		if (pocketDoor) {
			renderDoorRunes(matrix, energy, age, progress);
		} else {
			if (entity.isClosing()) {
				renderClosingSutures(matrix, energy, frame, age, closingProgress);
			} else {
				renderFractureNetwork(matrix, energy, frame, age, progress);
				renderGripPulls(matrix, energy, frame, age, progress);
			}
			renderInteriorCurrents(matrix, energy, frame, age, progress);
			renderEdgeCrawl(matrix, energy, frame, age, progress);
		}

		poseStack.m_85849_();

		// The base renderer receives a fixed light value in place of packedLight.
		super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, 15728880);
	}

	@Override
	public ResourceLocation m_5478_(RiftEntity entity) {
		return TEXTURE;
	}

	/**
	 * split ramps over progress 0.24..0.78 and calm over 0.78..1.0. The centre wobble keeps a
	 * factor of 1 - calm*(0.72 - 0.30*instability); at full calm that is 0.28 for instability 0
	 * and 0.58 for instability 1. The violent jitter needs split and keeps 1 - calm*(1 -
	 * 0.70*instability), so a fully calm rift with instability 0 loses it entirely while
	 * instability 1 keeps 70 percent. Breathing only appears as calm rises.
	 */
	private static TearFrame buildFrame(float age, float progress, float instability) {
		int points = LEFT_SHAPE.length;
		float[] y = new float[points];
		float[] left = new float[points];
		float[] right = new float[points];
		float[] reveal = new float[points];
		float split = smoothRange(progress, 0.24F, 0.78F);
		float calm = smoothRange(progress, 0.78F, 1.0F);

		for (int i = 0; i < points; i++) {
			y[i] = yAt(i);
			reveal[i] = revealAt(y[i], progress);

			float localSplit = localSplit(progress, i);
			float unstableFlicker = Mth.m_14031_(age * (0.19F + instability * 0.21F) + i * 1.37F) * instability;
			float center = fractureCenter(age, i) * (1.0F - calm * (0.72F - instability * 0.30F)) + unstableFlicker * 0.028F;
			float violent = Mth.m_14031_(age * (0.49F + instability * 0.18F) + i * 2.17F)
				* (0.025F + instability * 0.035F) * split * (1.0F - calm * (1.0F - instability * 0.70F));
			float breathing = Mth.m_14031_(age * (0.063F + instability * 0.045F) + i * 0.91F) * (0.012F + instability * 0.012F) * calm;

			left[i] = center + LEFT_SHAPE[i] * localSplit + violent + breathing;
			// The right edge takes the violent and breathing terms with the opposite sign and
			// weights of 0.63 and 0.48, so the two sides do not move in lockstep.
			right[i] = center + RIGHT_SHAPE[i] * localSplit - violent * 0.63F - breathing * 0.48F;
		}

			return new TearFrame(y, left, right, reveal, split, calm);
	}

	/**
	 * Halo strips just outside each edge at z -0.055. The two ends of each strip take
	 * complementary shimmer widths, and finishFlash widens and brightens the strip around progress
	 * 0.79. With reveal and haloIn at 1, shimmer at 1 and no flash, the alpha is 60; a full flash
	 * adds up to 45 more.
	 */
	private static void renderOuterDistortion(Matrix4f matrix, VertexConsumer consumer, TearFrame frame,
											  float age, float progress) {
		float haloIn = smoothRange(progress, 0.18F, 0.52F);
		float finishFlash = pulse(progress, 0.79F, 0.09F);
		// Skips segments whose weaker end is revealed by 0.01 or less, which hides the
		// not-yet-torn top and bottom early on.
		for (int i = 0; i < frame.segments(); i++) {
			float reveal = segmentReveal(frame, i);
			if (reveal <= 0.01F) {
				continue;
			}

			float shimmer = 0.5F + 0.5F * Mth.m_14031_(age * 0.095F + i * 1.41F);
			float width0 = 0.055F + shimmer * 0.020F + finishFlash * 0.035F;
			float width1 = 0.055F + (1.0F - shimmer) * 0.020F + finishFlash * 0.035F;
			int alpha = (int) ((38.0F + shimmer * 22.0F + finishFlash * 45.0F) * reveal * haloIn);

			addQuad(consumer, matrix,
				frame.left[i] - width0, frame.y[i], -0.055F,
				frame.left[i], frame.y[i], -0.055F,
				frame.left[i + 1], frame.y[i + 1], -0.055F,
				frame.left[i + 1] - width1, frame.y[i + 1], -0.055F,
				74, 18, 112, alpha);

			addQuad(consumer, matrix,
				frame.right[i], frame.y[i], -0.055F,
				frame.right[i] + width0, frame.y[i], -0.055F,
				frame.right[i + 1] + width1, frame.y[i + 1], -0.055F,
				frame.right[i + 1], frame.y[i + 1], -0.055F,
				28, 52, 126, alpha);
		}
	}

	/**
	 * Walls slope from z 0.005 at each edge back to -0.075 at 0.035 outside it, which gives the
	 * opening an apparent thickness. They only start once progress passes 0.28.
	 */
	private static void renderDepthWalls(Matrix4f matrix, VertexConsumer consumer, TearFrame frame,
										 float progress) {
		float depth = smoothRange(progress, 0.28F, 0.70F);
		if (depth <= 0.01F) {
			return;
		}

		for (int i = 0; i < frame.segments(); i++) {
			float reveal = segmentReveal(frame, i);
			if (reveal <= 0.01F) {
				continue;
			}

			int alpha = (int) (225.0F * reveal * depth);
			addQuad(consumer, matrix,
				frame.left[i] - 0.035F, frame.y[i], -0.075F,
				frame.left[i], frame.y[i], 0.005F,
				frame.left[i + 1], frame.y[i + 1], 0.005F,
				frame.left[i + 1] - 0.035F, frame.y[i + 1], -0.075F,
				20, 4, 32, alpha);

			addQuad(consumer, matrix,
				frame.right[i], frame.y[i], 0.005F,
				frame.right[i] + 0.035F, frame.y[i], -0.075F,
				frame.right[i + 1] + 0.035F, frame.y[i + 1], -0.075F,
				frame.right[i + 1], frame.y[i + 1], 0.005F,
				8, 13, 40, alpha);
		}
	}

	/**
	 * Fills each segment between the left and right edges with a near-black quad of alpha 255. The
	 * fill extends 0.012 past each edge and 0.008 above and below the segment, so neighbouring
	 * quads overlap instead of leaving gaps. It waits for mouthIn, which starts at progress 0.23,
	 * after the crack has begun.
	 */
	private static void renderAbyss(Matrix4f matrix, VertexConsumer consumer, TearFrame frame,
									float age, float progress) {
		float mouthIn = smoothRange(progress, 0.23F, 0.39F);
		if (mouthIn <= 0.01F) {
			return;
		}

		for (int i = 0; i < frame.segments(); i++) {
			float reveal = segmentReveal(frame, i) * mouthIn;
			if (reveal <= 0.01F) {
				continue;
			}

			float y0 = frame.y[i] - 0.008F;
			float y1 = frame.y[i + 1] + 0.008F;
			addQuad(consumer, matrix,
				frame.left[i] - 0.012F, y0, 0.0F,
				frame.right[i] + 0.012F, y0, 0.0F,
				frame.right[i + 1] + 0.012F, y1, 0.0F,
				frame.left[i + 1] - 0.012F, y1, 0.0F,
				1, 0, 4, 255);
		}
	}

	/**
	 * Tinted bands on the inside of each edge at z 0.008, in front of the fill. The inset is 32
	 * percent of the local width, capped at 0.14: a width of 1.47 gives 0.14 and a width of 0.20
	 * gives 0.064. Before reveal is applied, tide values of 0 and 1 give alphas of 55 and 97.
	 */
	private static void renderAbyssShading(Matrix4f matrix, VertexConsumer consumer, TearFrame frame,
										   float age, float progress) {
		float mouthIn = smoothRange(progress, 0.23F, 0.39F);
		if (mouthIn <= 0.01F) {
			return;
		}

		for (int i = 0; i < frame.segments(); i++) {
			float reveal = segmentReveal(frame, i) * mouthIn;
			if (reveal <= 0.01F) {
				continue;
			}

			float width0 = frame.right[i] - frame.left[i];
			float width1 = frame.right[i + 1] - frame.left[i + 1];
			float inset0 = Math.min(0.14F, width0 * 0.32F);
			float inset1 = Math.min(0.14F, width1 * 0.32F);
			float tide = 0.5F + 0.5F * Mth.m_14031_(age * 0.052F + i * 0.84F);
			int shadeAlpha = (int) ((55.0F + tide * 42.0F) * reveal);

			addQuad(consumer, matrix,
				frame.left[i], frame.y[i], 0.008F,
				frame.left[i] + inset0, frame.y[i], 0.008F,
				frame.left[i + 1] + inset1, frame.y[i + 1], 0.008F,
				frame.left[i + 1], frame.y[i + 1], 0.008F,
				31, 4, 46, shadeAlpha);

			addQuad(consumer, matrix,
				frame.right[i] - inset0, frame.y[i], 0.008F,
				frame.right[i], frame.y[i], 0.008F,
				frame.right[i + 1], frame.y[i + 1], 0.008F,
				frame.right[i + 1] - inset1, frame.y[i + 1], 0.008F,
				5, 15, 48, shadeAlpha);
		}
	}

	/**
	 * Draws four bands per segment through edgeBand. A wide dim band sits on the outer side of
	 * each edge (negative offset on the left, positive on the right) at z 0.012. A narrow hot band
	 * sits on the inner side at z 0.026, in front. With flicker at 1, full reveal and rimIn, and a
	 * full flash, the hot alpha reaches 145 + 75 + 35 = 255.
	 */
	private static void renderRim(Matrix4f matrix, VertexConsumer consumer, TearFrame frame,
								  float age, float progress) {
		float rimIn = smoothRange(progress, 0.22F, 0.43F);
		float finishFlash = pulse(progress, 0.79F, 0.08F);
		if (rimIn <= 0.01F) {
			return;
		}

		for (int i = 0; i < frame.segments(); i++) {
			float reveal = segmentReveal(frame, i);
			if (reveal <= 0.01F) {
				continue;
			}

			float flicker = 0.72F + 0.28F * Mth.m_14031_(age * 0.17F + i * 1.93F);
			float outerWidth = 0.045F + 0.008F * flicker;
			float hotWidth = 0.012F + 0.006F * finishFlash;
			int outerAlpha = (int) ((165.0F + finishFlash * 50.0F) * reveal * rimIn);
			int hotAlpha = (int) ((145.0F + 75.0F * flicker + finishFlash * 35.0F) * reveal * rimIn);

			edgeBand(consumer, matrix, frame.left[i], frame.y[i], frame.left[i + 1], frame.y[i + 1], -outerWidth, 0.012F, 52, 10, 76, outerAlpha);
			edgeBand(consumer, matrix, frame.right[i], frame.y[i], frame.right[i + 1], frame.y[i + 1], outerWidth, 0.012F, 19, 36, 96, outerAlpha);
			edgeBand(consumer, matrix, frame.left[i], frame.y[i], frame.left[i + 1], frame.y[i + 1], hotWidth, 0.026F, 184, 54, 232, hotAlpha);
			edgeBand(consumer, matrix, frame.right[i], frame.y[i], frame.right[i + 1], frame.y[i + 1], -hotWidth, 0.026F, 88, 126, 255, hotAlpha);
		}
	}

	/**
	 * Draws the early crack before the tear opens. It grows over progress 0.025..0.31 and fades
	 * over 0.48..0.76. Only segments whose midpoint lies within halfHeight of the middle are
	 * drawn, and halfHeight grows from 0.08 to 1.51 with grow.
	 */
	private static void renderFractureNetwork(Matrix4f matrix, VertexConsumer consumer, TearFrame frame,
											  float age, float progress) {
		float grow = smoothRange(progress, 0.025F, 0.31F);
		float fade = 1.0F - smoothRange(progress, 0.48F, 0.76F);
		float strength = grow * fade;
		if (strength <= 0.01F) {
			return;
		}

		float halfHeight = 0.08F + 1.43F * grow;
		int alpha = (int) (235.0F * strength);
		for (int i = 0; i < frame.segments(); i++) {
			float y0 = frame.y[i];
			float y1 = frame.y[i + 1];
			if (Math.abs((y0 + y1) * 0.5F) > halfHeight) {
				continue;
			}

			float x0 = fractureCenter(age, i);
			float x1 = fractureCenter(age, i + 1);
			// A thin bright core at z 0.055 over a wider, darker ribbon at z 0.045 with half the
			// alpha.
			addRibbon(consumer, matrix, x0, y0, 0.055F, x1, y1, 0.055F, 0.014F, 220, 205, 255, alpha);
			addRibbon(consumer, matrix, x0, y0, 0.045F, x1, y1, 0.045F, 0.034F, 78, 24, 124, alpha / 2);
		}

		// Three side branches start from points 5, 8 and 11, and branch & 1 sends them left,
		// right, left. Their lengths are 0.18, 0.215 and 0.25 times grow, and their elbows shift
		// by -0.055, 0 and 0.055 in y. The middle tip bends down by 0.13 and the outer two bend up
		// by 0.11.
		int[] branchPoints = {5, 8, 11};
		for (int branch = 0; branch < branchPoints.length; branch++) {
			int index = branchPoints[branch];
			float side = (branch & 1) == 0 ? -1.0F : 1.0F;
			float x = fractureCenter(age, index);
			float y = frame.y[index];
			float length = (0.18F + branch * 0.035F) * grow;
			float elbowX = x + side * length * 0.55F;
			float elbowY = y + (branch - 1) * 0.055F;
			float tipX = x + side * length;
			float tipY = y + (branch == 1 ? -0.13F : 0.11F);
			addRibbon(consumer, matrix, x, y, 0.052F, elbowX, elbowY, 0.052F, 0.010F, 190, 151, 255, alpha);
			addRibbon(consumer, matrix, elbowX, elbowY, 0.052F, tipX, tipY, 0.052F, 0.008F, 147, 86, 224, alpha * 3 / 4);
		}
	}

	/**
	 * Strands at the grip points, shown from progress 0.16 to 0.91. For each grip and side, an
	 * anchor sits reach beyond the edge, and a bent strand runs from anchor to elbow to edge, with
	 * a thin bright line over the first leg. reach starts at 0.27, grows by 0.018 per grip, and
	 * gets a 0.16 pulse centred at 0.40, 0.475, 0.55 or 0.625. Those centres sit near the yank
	 * centres 0.39, 0.48, 0.57 and 0.66 in localSplit. Left anchors sit 0.08 higher and right
	 * anchors 0.08 lower.
	 */
	private static void renderGripPulls(Matrix4f matrix, VertexConsumer consumer, TearFrame frame,
										float age, float progress) {
		float arrive = smoothRange(progress, 0.16F, 0.34F);
		float release = 1.0F - smoothRange(progress, 0.68F, 0.91F);
		float strength = arrive * release;
		if (strength <= 0.01F) {
			return;
		}

		for (int grip = 0; grip < GRIP_INDICES.length; grip++) {
			int index = GRIP_INDICES[grip];
			float reveal = frame.reveal[index];
			// Skips grips that lie in a still-hidden part of the tear.
			if (reveal <= 0.05F) {
				continue;
			}

			for (int sideIndex = 0; sideIndex < 2; sideIndex++) {
				float side = sideIndex == 0 ? -1.0F : 1.0F;
				float edgeX = side < 0.0F ? frame.left[index] : frame.right[index];
				float edgeY = frame.y[index];
				float twitch = Mth.m_14031_(age * 0.34F + grip * 2.1F + sideIndex) * 0.035F;
				float reach = 0.27F + grip * 0.018F + pulse(progress, 0.40F + grip * 0.075F, 0.055F) * 0.16F;
				float anchorX = edgeX + side * reach;
				float anchorY = edgeY + (sideIndex == 0 ? 0.08F : -0.08F) + twitch;
				float elbowX = Mth.m_14179_(0.46F, edgeX, anchorX);
				float elbowY = edgeY - twitch * 0.6F;
				int alpha = (int) (185.0F * strength * reveal);

				addRibbon(consumer, matrix, anchorX, anchorY, 0.070F, elbowX, elbowY, 0.050F, 0.023F,
					side < 0.0F ? 105 : 92, side < 0.0F ? 31 : 76, side < 0.0F ? 156 : 201, alpha / 2);
				addRibbon(consumer, matrix, elbowX, elbowY, 0.050F, edgeX, edgeY, 0.040F, 0.016F,
					side < 0.0F ? 198 : 131, side < 0.0F ? 83 : 139, 255, alpha);
				addRibbon(consumer, matrix, anchorX, anchorY, 0.075F, elbowX, elbowY, 0.055F, 0.006F,
					229, 207, 255, alpha);
			}
		}
	}

	/**
	 * Faint lines through the open interior once progress passes 0.58; RIFT_REDUCED_EFFECTS cuts
	 * them from three to one. Each line is offset from the middle of the opening by its wave term
	 * times the local width times 0.13, 0.165 or 0.20. Its alpha is 36, 46 or 56 times currentsIn.
	 */
	private static void renderInteriorCurrents(Matrix4f matrix, VertexConsumer consumer, TearFrame frame,
											   float age, float progress) {
		float currentsIn = smoothRange(progress, 0.58F, 0.92F);
		if (currentsIn <= 0.01F) {
			return;
		}

		int count = PocketDimensionConfig.RIFT_REDUCED_EFFECTS.get() ? 1 : 3;
		for (int current = 0; current < count; current++) {
			int alpha = (int) ((36.0F + current * 10.0F) * currentsIn);
			// Covers segments 2 to 14 of 16, leaving out the narrow ends, and skips any segment
			// where either end is under 0.10 wide.
			for (int i = 2; i < frame.segments() - 1; i++) {
				float openWidth0 = frame.right[i] - frame.left[i];
				float openWidth1 = frame.right[i + 1] - frame.left[i + 1];
				if (openWidth0 < 0.10F || openWidth1 < 0.10F) {
					continue;
				}

				float wave0 = Mth.m_14031_(age * (0.024F + current * 0.006F) + i * 0.72F + current * 2.3F);
				float wave1 = Mth.m_14031_(age * (0.024F + current * 0.006F) + (i + 1) * 0.72F + current * 2.3F);
				float center0 = (frame.left[i] + frame.right[i]) * 0.5F;
				float center1 = (frame.left[i + 1] + frame.right[i + 1]) * 0.5F;
				float x0 = center0 + wave0 * openWidth0 * (0.13F + current * 0.035F);
				float x1 = center1 + wave1 * openWidth1 * (0.13F + current * 0.035F);

				addRibbon(consumer, matrix, x0, frame.y[i], 0.032F, x1, frame.y[i + 1], 0.032F,
					0.006F + current * 0.002F, 74, 44, 128, alpha);
			}
		}
	}

	/**
	 * One bright streak per crawl moves along an edge over time: the first on the left, the second
	 * (dropped under reduced effects) on the right. path cycles through 0..1 with age. Multiplied
	 * by segments()-2 = 14 and offset by 1, path values in [0, 1) give indices 1 to 14, so index +
	 * 1 stays within the seventeen points.
	 */
	private static void renderEdgeCrawl(Matrix4f matrix, VertexConsumer consumer, TearFrame frame,
										float age, float progress) {
		float energyIn = smoothRange(progress, 0.52F, 0.86F);
		if (energyIn <= 0.01F) {
			return;
		}

		int count = PocketDimensionConfig.RIFT_REDUCED_EFFECTS.get() ? 1 : 2;
		for (int crawl = 0; crawl < count; crawl++) {
			float path = positiveModulo(age * (0.032F + crawl * 0.009F) + crawl * 0.47F, 1.0F);
			int index = Mth.m_14045_(1 + (int) (path * (frame.segments() - 2)), 1, frame.segments() - 2);
			boolean right = crawl == 1;
			float x0 = right ? frame.right[index] : frame.left[index];
			float x1 = right ? frame.right[index + 1] : frame.left[index + 1];
			int alpha = (int) (130.0F * energyIn * frame.reveal[index]);

			addRibbon(consumer, matrix, x0, frame.y[index], 0.045F, x1, frame.y[index + 1], 0.045F, 0.013F,
				right ? 127 : 211, right ? 160 : 106, 255, alpha);
		}
	}

	/**
	 * Closing effects come in two overlapping phases of closingProgress. Stitches at the four grip
	 * points appear over 0.06..0.22 and fade over 0.64..0.86. Each stitch is two ribbons from the
	 * left and right edges to a knot 0.025 above their midpoint, marked with a diamond. The frame
	 * was built from the falling progress, so the stitch ends follow the edges as they close.
	 */
	private static void renderClosingSutures(Matrix4f matrix, VertexConsumer consumer, TearFrame frame,
											 float age, float closingProgress) {
		float stitchIn = smoothRange(closingProgress, 0.06F, 0.22F);
		float stitchOut = 1.0F - smoothRange(closingProgress, 0.64F, 0.86F);
		float stitchStrength = stitchIn * stitchOut;
		if (stitchStrength > 0.01F) {
			for (int stitch = 0; stitch < GRIP_INDICES.length; stitch++) {
				int index = GRIP_INDICES[stitch];
				float left = frame.left[index];
				float right = frame.right[index];
				float y = frame.y[index] + Mth.m_14031_(age * 0.21F + stitch * 1.8F) * 0.018F;
				float center = (left + right) * 0.5F;
				int alpha = (int) (185.0F * stitchStrength * frame.reveal[index]);

				addRibbon(consumer, matrix, left, y, 0.058F, center, y + 0.025F, 0.058F, 0.010F, 208, 91, 255, alpha);
				addRibbon(consumer, matrix, right, y, 0.058F, center, y + 0.025F, 0.058F, 0.010F, 117, 154, 255, alpha);
				addDiamond(consumer, matrix, center, y + 0.025F, 0.061F, 0.022F, 225, 211, 255, alpha);
			}
		}

		// The seal fades in over 0.64..0.80 and out over 0.91..1.0, overlapping the end of the
		// stitches. Its half height comes from m_14179_ applied to smoothRange(closingProgress,
		// 0.68, 0.96) with 1.42 and 0.055. Its ends take x and -x, so the ribbon tilts with x.
		float sealIn = smoothRange(closingProgress, 0.64F, 0.80F);
		float sealOut = 1.0F - smoothRange(closingProgress, 0.91F, 1.0F);
		float seal = sealIn * sealOut;
		if (seal <= 0.01F) {
			return;
		}

		float halfHeight = Mth.m_14179_(smoothRange(closingProgress, 0.68F, 0.96F), 1.42F, 0.055F);
		float x = Mth.m_14031_(age * 0.31F) * 0.012F;
		int alpha = (int) (245.0F * seal);
		addRibbon(consumer, matrix, x, -halfHeight, 0.070F, -x, halfHeight, 0.070F, 0.017F, 226, 215, 255, alpha);
		addRibbon(consumer, matrix, x, -halfHeight, 0.055F, -x, halfHeight, 0.055F, 0.045F, 84, 31, 135, alpha / 2);
	}

	/**
	 * Small diamonds sit just outside the edges at points 3, 6, 9 and 12, or only the first two
	 * under reduced effects, and show between progress 0.25 and 0.93. Even-numbered fragments use
	 * the right edge and odd ones the left. Their outward drift starts at 0.12 and grows by 0.035
	 * per fragment, and odd fragments are larger at 0.038 against 0.026.
	 */
	private static void renderTornFragments(Matrix4f matrix, VertexConsumer consumer, TearFrame frame,
											float age, float progress) {
		float appear = smoothRange(progress, 0.25F, 0.42F);
		float vanish = 1.0F - smoothRange(progress, 0.73F, 0.93F);
		float strength = appear * vanish;
		if (strength <= 0.01F) {
			return;
		}

		int count = PocketDimensionConfig.RIFT_REDUCED_EFFECTS.get() ? 2 : 4;
		for (int fragment = 0; fragment < count; fragment++) {
			int index = 3 + fragment * 3;
			boolean right = (fragment & 1) == 0;
			float side = right ? 1.0F : -1.0F;
			float edge = right ? frame.right[index] : frame.left[index];
			float drift = 0.12F + fragment * 0.035F + Mth.m_14031_(age * 0.12F + fragment) * 0.025F;
			float x = edge + side * drift;
			float y = frame.y[index] + Mth.m_14031_(age * 0.09F + fragment * 1.7F) * 0.065F;
			float size = 0.026F + (fragment & 1) * 0.012F;
			int alpha = (int) (135.0F * strength * frame.reveal[index]);

			addDiamond(consumer, matrix, x, y, 0.045F, size, right ? 81 : 137, right ? 98 : 49, 196, alpha);
		}
	}

	/**
	 * Door mode's abyss layer. The doorway is filled at alpha 255 as soon as reveal passes 0.01: a
	 * rectangle from y -1.32 to 1.22, topped by three narrowing quads up to y 1.74. The last quad
	 * has two coincident top vertices, so it draws as a triangle. Pillars, sill and arch at z
	 * -0.018 fade through colour rather than alpha, reaching 11, 4, 22 at reveal 1.
	 */
	private static void renderDoorSilhouette(Matrix4f matrix, VertexConsumer consumer, float progress) {
		float reveal = smoothRange(progress, 0.20F, 0.70F);
		if (reveal <= 0.01F) {
			return;
		}

		int red = (int) (11.0F * reveal);
		int green = (int) (4.0F * reveal);
		int blue = (int) (22.0F * reveal);
		float z = -0.024F;
		addRect(consumer, matrix, -0.80F, -1.32F, 0.80F, 1.22F, z, 0, 0, 3, 255);
		addQuad(consumer, matrix, -0.80F, 1.22F, z, 0.80F, 1.22F, z, 0.70F, 1.47F, z, -0.70F, 1.47F, z, 0, 0, 3, 255);
		addQuad(consumer, matrix, -0.70F, 1.47F, z, 0.70F, 1.47F, z, 0.38F, 1.66F, z, -0.38F, 1.66F, z, 0, 0, 3, 255);
		addQuad(consumer, matrix, -0.38F, 1.66F, z, 0.38F, 1.66F, z, 0.00F, 1.74F, z, 0.00F, 1.74F, z, 0, 0, 3, 255);

		addRect(consumer, matrix, -1.08F, -1.49F, -0.78F, 1.27F, -0.018F, red, green, blue, 255);
		addRect(consumer, matrix, 0.78F, -1.49F, 1.08F, 1.27F, -0.018F, red, green, blue, 255);
		addRect(consumer, matrix, -1.10F, -1.49F, 1.10F, -1.32F, -0.018F, red, green, blue, 255);
		// The same arch coordinates appear in renderDoorDepth, so the two must change together.
		float[][] arch = {
			{-0.93F, 1.20F, -0.74F, 1.48F},
			{-0.74F, 1.48F, -0.39F, 1.67F},
			{-0.39F, 1.67F, 0.00F, 1.74F},
			{0.00F, 1.74F, 0.39F, 1.67F},
			{0.39F, 1.67F, 0.74F, 1.48F},
			{0.74F, 1.48F, 0.93F, 1.20F}
		};
		for (float[] segment : arch) {
			addRibbon(consumer, matrix, segment[0], segment[1], -0.018F, segment[2], segment[3], -0.018F, 0.150F, red, green, blue, 255);
		}
	}

	/**
	 * Glowing outline of the door at z 0.012 to 0.025, built from pillar and sill rectangles, a
	 * brighter step strip, vertical ribbons at x ±0.89 and a six-ribbon arch. The arch's first
	 * three segments use one colour and the last three another. With reveal at 1, innerAlpha is
	 * 150 at pulse 0 and 220 at pulse 1. Four rune diamonds per side sit at x ±0.95 and y -0.89,
	 * -0.29, 0.31 and 0.91, and two stacked diamonds mark the top at y 1.80.
	 */
	private static void renderDoorFrame(Matrix4f matrix, VertexConsumer consumer, float age, float progress) {
		float reveal = smoothRange(progress, 0.24F, 0.76F);
		if (reveal <= 0.01F) {
			return;
		}

		float pulse = 0.70F + 0.30F * Mth.m_14031_(age * 0.075F);
		int outerAlpha = (int) (205.0F * reveal);
		int innerAlpha = (int) ((150.0F + pulse * 70.0F) * reveal);
		float z = 0.012F;

		addRect(consumer, matrix, -1.07F, -1.47F, -0.82F, 1.23F, z, 53, 10, 78, outerAlpha);
		addRect(consumer, matrix, 0.82F, -1.47F, 1.07F, 1.23F, z, 22, 39, 91, outerAlpha);
		addRect(consumer, matrix, -1.09F, -1.47F, 1.09F, -1.34F, 0.015F, 62, 16, 89, outerAlpha);
		addRect(consumer, matrix, -0.98F, -1.34F, 0.98F, -1.29F, 0.025F, 114, 52, 168, innerAlpha);

		addRibbon(consumer, matrix, -0.89F, -1.34F, 0.020F, -0.89F, 1.20F, 0.020F, 0.030F, 190, 67, 247, innerAlpha);
		addRibbon(consumer, matrix, 0.89F, -1.34F, 0.020F, 0.89F, 1.20F, 0.020F, 0.030F, 76, 181, 255, innerAlpha);
		// This arch sits slightly inside the silhouette and depth arch, reaching x ±0.91 and y
		// 1.72 instead of ±0.93 and 1.74.
		float[][] arch = {
			{-0.91F, 1.20F, -0.72F, 1.47F},
			{-0.72F, 1.47F, -0.38F, 1.65F},
			{-0.38F, 1.65F, 0.00F, 1.72F},
			{0.00F, 1.72F, 0.38F, 1.65F},
			{0.38F, 1.65F, 0.72F, 1.47F},
			{0.72F, 1.47F, 0.91F, 1.20F}
		};
		for (int i = 0; i < arch.length; i++) {
			float[] segment = arch[i];
			addRibbon(consumer, matrix, segment[0], segment[1], 0.020F, segment[2], segment[3], 0.020F, 0.047F,
				i < 3 ? 178 : 76, i < 3 ? 52 : 154, 242, innerAlpha);
		}

		for (int side = -1; side <= 1; side += 2) {
			int red = side < 0 ? 176 : 73;
			int green = side < 0 ? 56 : 161;
			for (int rune = 0; rune < 4; rune++) {
				float y = -0.89F + rune * 0.60F;
				float flicker = 0.74F + 0.26F * Mth.m_14031_(age * 0.12F + rune * 1.7F + side);
				addDiamond(consumer, matrix, side * 0.95F, y, 0.035F, 0.055F, red, green, 245, (int) (innerAlpha * flicker));
			}
		}

		addDiamond(consumer, matrix, 0.0F, 1.80F, 0.040F, 0.115F, 198, 169, 255, (int) (innerAlpha * pulse));
		addDiamond(consumer, matrix, 0.0F, 1.80F, 0.045F, 0.045F, 215, 246, 255, innerAlpha);
	}

	/**
	 * Extrudes the door pillars, sill and arch from z -0.155 to 0.004. Rectangles use the first
	 * colour triple for the front and the second for the sides, and the arch's first and last
	 * three segments get different colours.
	 */
	private static void renderDoorDepth(Matrix4f matrix, VertexConsumer consumer, float progress) {
		float reveal = smoothRange(progress, 0.22F, 0.74F);
		if (reveal <= 0.01F) {
			return;
		}

		float frontZ = 0.004F;
		float backZ = -0.155F;
		int alpha = (int) (235.0F * reveal);
		addExtrudedRect(consumer, matrix, -1.08F, -1.49F, -0.79F, 1.27F, backZ, frontZ, 35, 9, 57, 15, 31, 71, alpha);
		addExtrudedRect(consumer, matrix, 0.79F, -1.49F, 1.08F, 1.27F, backZ, frontZ, 12, 29, 68, 8, 19, 48, alpha);
		addExtrudedRect(consumer, matrix, -1.10F, -1.49F, 1.10F, -1.32F, backZ, frontZ, 43, 10, 66, 17, 22, 54, alpha);

		float[][] arch = {
			{-0.93F, 1.20F, -0.74F, 1.48F},
			{-0.74F, 1.48F, -0.39F, 1.67F},
			{-0.39F, 1.67F, 0.00F, 1.74F},
			{0.00F, 1.74F, 0.39F, 1.67F},
			{0.39F, 1.67F, 0.74F, 1.48F},
			{0.74F, 1.48F, 0.93F, 1.20F}
		};
		for (int i = 0; i < arch.length; i++) {
			float[] segment = arch[i];
			addExtrudedRibbon(consumer, matrix, segment[0], segment[1], segment[2], segment[3], 0.150F, backZ, frontZ,
				i < 3 ? 38 : 13, i < 3 ? 10 : 28, i < 3 ? 61 : 69, alpha);
		}
	}

	/**
	 * Door mode's energy layer, starting at progress 0.48. Three X marks per side sit at x ±0.95
	 * and y -0.58, 0.10 and 0.78, each made of two crossed ribbons. Below them, a threshold strip
	 * of 14 cells spans x -0.95 to 0.95; each cell is about 0.136 wide with a 0.012 gap at both
	 * sides. A phase shift of 0.72 per cell makes the wave travel along the strip, and cubing it
	 * sharpens the peak: wave 0.5 gives strength 0.23.
	 */
	private static void renderDoorRunes(Matrix4f matrix, VertexConsumer consumer, float age, float progress) {
		float reveal = smoothRange(progress, 0.48F, 0.92F);
		if (reveal <= 0.01F) {
			return;
		}

		int alpha = (int) ((160.0F + 70.0F * (0.5F + 0.5F * Mth.m_14031_(age * 0.16F))) * reveal);
		for (int side = -1; side <= 1; side += 2) {
			for (int rune = 0; rune < 3; rune++) {
				float y = -0.58F + rune * 0.68F;
				float centerX = side * 0.95F;
				addRibbon(consumer, matrix, centerX - 0.045F, y - 0.055F, 0.052F, centerX + 0.045F, y + 0.055F, 0.052F,
					0.009F, side < 0 ? 224 : 132, side < 0 ? 130 : 218, 255, alpha);
				addRibbon(consumer, matrix, centerX + 0.045F, y - 0.055F, 0.052F, centerX - 0.045F, y + 0.055F, 0.052F,
					0.009F, side < 0 ? 224 : 132, side < 0 ? 130 : 218, 255, alpha);
			}
		}

		int thresholdSegments = 14;
		float segmentWidth = 1.90F / thresholdSegments;
		for (int segment = 0; segment < thresholdSegments; segment++) {
			float wave = 0.5F + 0.5F * Mth.m_14031_(age * 0.16F - segment * 0.72F);
			float strength = 0.12F + 0.88F * wave * wave * wave;
			float minX = -0.95F + segment * segmentWidth;
			addRect(consumer, matrix, minX + 0.012F, -1.305F, minX + segmentWidth - 0.012F, -1.276F, 0.055F,
				142, 206, 255, (int) (alpha * strength));
		}
	}

	/**
	 * Axis-aligned rectangle at one depth, with vertices in the order min-min, max-min, max-max,
	 * min-max.
	 */
	private static void addRect(VertexConsumer consumer, Matrix4f matrix, float minX, float minY,
								float maxX, float maxY, float z, int red, int green, int blue, int alpha) {
		addQuad(consumer, matrix,
			minX, minY, z,
			maxX, minY, z,
			maxX, maxY, z,
			minX, maxY, z,
			red, green, blue, alpha);
	}

	/**
	 * Box with a front face at frontZ, a back face at backZ listed in reverse order, and four side
	 * faces in the side colour. Every face uses the same alpha.
	 */
	private static void addExtrudedRect(VertexConsumer consumer, Matrix4f matrix, float minX, float minY,
										float maxX, float maxY, float backZ, float frontZ, int frontRed,
										int frontGreen, int frontBlue, int sideRed, int sideGreen,
										int sideBlue, int alpha) {
		addRect(consumer, matrix, minX, minY, maxX, maxY, frontZ, frontRed, frontGreen, frontBlue, alpha);
		addQuad(consumer, matrix, maxX, minY, backZ, minX, minY, backZ, minX, maxY, backZ, maxX, maxY, backZ, sideRed, sideGreen, sideBlue, alpha);
		addQuad(consumer, matrix, minX, minY, backZ, minX, minY, frontZ, minX, maxY, frontZ, minX, maxY, backZ, sideRed, sideGreen, sideBlue, alpha);
		addQuad(consumer, matrix, maxX, minY, frontZ, maxX, minY, backZ, maxX, maxY, backZ, maxX, maxY, frontZ, sideRed, sideGreen, sideBlue, alpha);
		addQuad(consumer, matrix, minX, maxY, frontZ, maxX, maxY, frontZ, maxX, maxY, backZ, minX, maxY, backZ, sideRed, sideGreen, sideBlue, alpha);
		addQuad(consumer, matrix, minX, minY, backZ, maxX, minY, backZ, maxX, minY, frontZ, minX, minY, frontZ, sideRed, sideGreen, sideBlue, alpha);
	}

	/**
	 * Like addRibbon but with depth. The front face uses the given colour; the back face and the
	 * two long sides use half of it by integer division, so 38 becomes 19. Only the long sides are
	 * added, and zero-length or invisible strips emit nothing.
	 */
	private static void addExtrudedRibbon(VertexConsumer consumer, Matrix4f matrix, float x1, float y1,
										  float x2, float y2, float thickness, float backZ, float frontZ,
										  int red, int green, int blue, int alpha) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		float length = Mth.m_14116_(dx * dx + dy * dy);
		if (length <= 0.001F || alpha <= 0) {
			return;
		}

		float ox = -dy / length * thickness;
		float oy = dx / length * thickness;
		float ax = x1 + ox;
		float ay = y1 + oy;
		float bx = x1 - ox;
		float by = y1 - oy;
		float cx = x2 - ox;
		float cy = y2 - oy;
		float dx2 = x2 + ox;
		float dy2 = y2 + oy;
		addQuad(consumer, matrix, ax, ay, frontZ, bx, by, frontZ, cx, cy, frontZ, dx2, dy2, frontZ, red, green, blue, alpha);
		addQuad(consumer, matrix, dx2, dy2, backZ, cx, cy, backZ, bx, by, backZ, ax, ay, backZ, red / 2, green / 2, blue / 2, alpha);
		addQuad(consumer, matrix, ax, ay, backZ, ax, ay, frontZ, dx2, dy2, frontZ, dx2, dy2, backZ, red / 2, green / 2, blue / 2, alpha);
		addQuad(consumer, matrix, bx, by, frontZ, bx, by, backZ, cx, cy, backZ, cx, cy, frontZ, red / 2, green / 2, blue / 2, alpha);
	}

	/**
	 * Quad between an edge segment and a copy shifted sideways by offset. The vertex order is
	 * swapped for negative offsets, so the first vertex on the y0 row is the one with the smaller
	 * x for either sign.
	 */
	private static void edgeBand(VertexConsumer consumer, Matrix4f matrix, float x0, float y0,
								 float x1, float y1, float offset, float z, int red, int green,
								 int blue, int alpha) {
		if (offset >= 0.0F) {
			addQuad(consumer, matrix,
				x0, y0, z,
				x0 + offset, y0, z,
				x1 + offset, y1, z,
				x1, y1, z,
				red, green, blue, alpha);
		} else {
			addQuad(consumer, matrix,
				x0 + offset, y0, z,
				x0, y0, z,
				x1, y1, z,
				x1 + offset, y1, z,
				red, green, blue, alpha);
		}
	}

	/**
	 * Rhombus centred at (x, y), with half height size and half width 0.72 times size. Size 0.022
	 * gives a half width of about 0.016.
	 */
	private static void addDiamond(VertexConsumer consumer, Matrix4f matrix, float x, float y,
								   float z, float size, int red, int green, int blue, int alpha) {
		addQuad(consumer, matrix,
			x, y + size, z,
			x - size * 0.72F, y, z,
			x, y - size, z,
			x + size * 0.72F, y, z,
			red, green, blue, alpha);
	}

	/**
	 * All geometry passes through here. The alpha check happens before any vertex is written, so a
	 * quad emits all four vertices or none, which keeps the QUADS stream in groups of four.
	 */
	private static void addQuad(VertexConsumer consumer, Matrix4f matrix, float x1, float y1, float z1,
								float x2, float y2, float z2, float x3, float y3, float z3, float x4,
								float y4, float z4, int red, int green, int blue, int alpha) {
		if (alpha <= 0) {
			return;
		}
		int clampedAlpha = Mth.m_14045_(alpha, 0, 255);
		consumer.m_252986_(matrix, x1, y1, z1).m_6122_(red, green, blue, clampedAlpha).m_5752_();
		consumer.m_252986_(matrix, x2, y2, z2).m_6122_(red, green, blue, clampedAlpha).m_5752_();
		consumer.m_252986_(matrix, x3, y3, z3).m_6122_(red, green, blue, clampedAlpha).m_5752_();
		consumer.m_252986_(matrix, x4, y4, z4).m_6122_(red, green, blue, clampedAlpha).m_5752_();
	}

	/**
	 * Strip of width 2 × thickness from (x1, y1) to (x2, y2). The offset (ox, oy) is the direction
	 * turned by 90 degrees and scaled to thickness: from (0, 0) to (1, 0) with thickness 0.01, the
	 * corners sit at y ±0.01. The length guard avoids dividing by a near-zero length, and the two
	 * ends may sit at different z.
	 */
	private static void addRibbon(VertexConsumer consumer, Matrix4f matrix, float x1, float y1,
								  float z1, float x2, float y2, float z2, float thickness, int red,
								  int green, int blue, int alpha) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		float length = Mth.m_14116_(dx * dx + dy * dy);
		if (length <= 0.001F || alpha <= 0) {
			return;
		}

		float ox = -dy / length * thickness;
		float oy = dx / length * thickness;
		addQuad(consumer, matrix,
			x1 + ox, y1 + oy, z1,
			x1 - ox, y1 - oy, z1,
			x2 - ox, y2 - oy, z2,
			x2 + ox, y2 + oy, z2,
			red, green, blue, alpha);
	}

	/**
	 * A segment shows only as much as its less revealed end.
	 */
	private static float segmentReveal(TearFrame frame, int index) {
		return Math.min(frame.reveal[index], frame.reveal[index + 1]);
	}

	/**
	 * Spreads the indices evenly over RIFT_HEIGHT, centred on zero: index 0 gives -1.45, index 8
	 * gives 0 and index 16 gives 1.45.
	 */
	private static float yAt(int index) {
		return ((float) index / (LEFT_SHAPE.length - 1)) * RIFT_HEIGHT - RIFT_HEIGHT * 0.5F;
	}

	/**
	 * Reveals the tear from the middle outward. The visible half height grows from 0.075 to 1.645
	 * as progress passes 0.025..0.34, with a 0.20 soft margin. At full fracture the end points at
	 * |y| = 1.45 give a ratio of 0.975, just short of full reveal.
	 */
	private static float revealAt(float y, float progress) {
		float fracture = smoothRange(progress, 0.025F, 0.34F);
		float halfHeight = 0.075F + 1.570F * fracture;
		return smooth(Mth.m_14036_((halfHeight - Math.abs(y)) / 0.20F, 0.0F, 1.0F));
	}

	/**
	 * Points nearer the middle start splitting earlier, and (index * 7 % 5) scatters the rest.
	 * Index 3, for example, has centre distance 5/8 = 0.625 and scatter 1, so delay = 0.021875 +
	 * 0.012 = 0.033875 and its split runs over 0.278875..0.77355. Each grip adds a pulse to points
	 * within four of it, full at the grip and half at two points away. That pulse is scaled by 1 -
	 * split, so it fades as the point opens. The 0.018 base keeps a sliver of width before
	 * splitting begins.
	 */
	private static float localSplit(float progress, int index) {
		float centerDistance = Math.abs(index - (LEFT_SHAPE.length - 1) * 0.5F) / ((LEFT_SHAPE.length - 1) * 0.5F);
		float delay = centerDistance * 0.035F + (index * 7 % 5) * 0.012F;
		float split = smoothRange(progress, 0.245F + delay, 0.760F + delay * 0.4F);
		float yank = 0.0F;
		for (int pull = 0; pull < GRIP_INDICES.length; pull++) {
			float pullCenter = 0.39F + pull * 0.09F;
			float band = 1.0F - Mth.m_14036_(Math.abs(index - GRIP_INDICES[pull]) / 4.0F, 0.0F, 1.0F);
			yank += pulse(progress, pullCenter, 0.045F) * band * 0.11F;
		}
		return Mth.m_14036_(0.018F + split + yank * (1.0F - split), 0.018F, 1.04F);
	}

	/**
	 * Shared by buildFrame and renderFractureNetwork, so the early crack and the opened tear use
	 * the same centre line. The two terms have amplitudes 0.031 and 0.015.
	 */
	private static float fractureCenter(float age, int index) {
		return Mth.m_14031_(index * 2.37F + age * 0.052F) * 0.031F
			+ Mth.m_14031_(index * 0.83F - age * 0.13F) * 0.015F;
	}

	/**
	 * Bump centred on center. pulse(0.79, 0.79, 0.09) gives 1. pulse(0.835, 0.79, 0.09) has a
	 * ratio of 0.5, leaves 1 - 0.5 = 0.5, and smooth(0.5) returns 0.5.
	 */
	private static float pulse(float value, float center, float radius) {
		return smooth(1.0F - Mth.m_14036_(Math.abs(value - center) / radius, 0.0F, 1.0F));
	}

	/**
	 * Eased ramp from start to end: smoothRange(0.51, 0.24, 0.78) has ratio 0.27 / 0.54 = 0.5 and
	 * returns 0.5. Every call in this class passes end greater than start, so the divisor is
	 * positive.
	 */
	private static float smoothRange(float value, float start, float end) {
		return smooth(Mth.m_14036_((value - start) / (end - start), 0.0F, 1.0F));
	}

	private static float smooth(float value) {
		value = Mth.m_14036_(value, 0.0F, 1.0F);
		// Smoothstep polynomial 3v² − 2v³, flat at both ends: 0.25 maps to 0.15625 and 0.5 stays
		// 0.5.
		return value * value * (3.0F - 2.0F * value);
	}

	private static float positiveModulo(float value, float modulus) {
		// Java's % keeps the sign of the dividend, so the extra add and second % bring negative
		// input into range: -0.3 with modulus 1 gives -0.3 + 1 = 0.7.
		return ((value % modulus) + modulus) % modulus;
	}

	/**
	 * Extends RenderStateShard so the static builders below can read its inherited state fields.
	 * The private constructor passes empty setup and clear actions.
	 */
	private static final class StateAccess extends RenderStateShard {
		private StateAccess() {
			super("riftbound_state_access", () -> {
			}, () -> {
			});
		}

		/**
		 * Abyss state. It differs from auraState only in its second and fifth shards, f_110134_
		 * and f_110114_ in place of f_110139_ and f_110115_.
		 */
		private static RenderType.CompositeState abyssState() {
			return RenderType.CompositeState.m_110628_()
				.m_173292_(f_173104_)
					.m_110685_(f_110134_)
					.m_110663_(f_110113_)
					.m_110661_(f_110158_)
				.m_110687_(f_110114_)
				.m_110691_(false);
		}

		private static RenderType.CompositeState auraState() {
			return RenderType.CompositeState.m_110628_()
				.m_173292_(f_173104_)
					.m_110685_(f_110139_)
					.m_110663_(f_110113_)
					.m_110661_(f_110158_)
				.m_110687_(f_110115_)
				.m_110691_(false);
		}

		/**
		 * Energy state. It uses f_173091_ and f_110136_ for its first two shards; the rest match
		 * auraState.
		 */
		private static RenderType.CompositeState energyState() {
			return RenderType.CompositeState.m_110628_()
				.m_173292_(f_173091_)
					.m_110685_(f_110136_)
					.m_110663_(f_110113_)
					.m_110661_(f_110158_)
				.m_110687_(f_110115_)
				.m_110691_(false);
		}
	}

	/**
	 * Per-point arrays of equal length (seventeen, from LEFT_SHAPE) for height, left edge, right
	 * edge and reveal weight, plus the split and calm phases. segments() is one fewer, sixteen,
	 * each joining point i to i + 1.
	 */
	private record TearFrame(float[] y, float[] left, float[] right, float[] reveal, float split, float calm) {
		private int segments() {
			return y.length - 1;
		}
	}
}
