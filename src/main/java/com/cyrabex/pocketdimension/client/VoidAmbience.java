/*
 * Spawns particle motes and sparks around nearby open rifts while f_91074_ is in THE_VOID.
 * ClientEvents calls tick once per client tick. tick keeps a static counter that limits the work
 * to every second tick, or every fourth with RIFT_REDUCED_EFFECTS. spawnDoorwayMotes then scans
 * the RiftEntity instances in a box built from f_91074_'s bounds and 24.0, and places motes at
 * each doorway's sides plus an occasional spark above it.
 */
package com.cyrabex.pocketdimension.client;

import com.cyrabex.pocketdimension.PocketDimensionConfig;
import com.cyrabex.pocketdimension.PocketDimensionMod;
import com.cyrabex.pocketdimension.entity.RiftEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class VoidAmbience {
    private static final DustParticleOptions VIOLET_SPARK =
        new DustParticleOptions(new Vector3f(0.72F, 0.18F, 1.0F), 0.72F);
    private static final DustParticleOptions CYAN_SPARK =
        new DustParticleOptions(new Vector3f(0.18F, 0.82F, 1.0F), 0.62F);

    /**
     * Advances only on ticks that pass the checks in tick, so both the rate gate and the anchor
     * pulse phase stay still otherwise.
     */
    private static int clientTicks;

    private VoidAmbience() {
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || minecraft.m_91104_()) {
            return;
        }
        if (!minecraft.f_91074_.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID)) {
            return;
        }

        clientTicks++;
        // With rate 2, clientTicks 7 is skipped and 8 spawns. With rate 4, only counts 4, 8, 12
        // and so on spawn.
        int rate = PocketDimensionConfig.RIFT_REDUCED_EFFECTS.get() ? 4 : 2;
        if (clientTicks % rate != 0) {
            return;
        }

        spawnDoorwayMotes(minecraft.f_91073_, minecraft.f_91074_.m_20191_().m_82400_(24.0D), minecraft.f_91073_.f_46441_);
    }

    private static void spawnDoorwayMotes(ClientLevel level, AABB box, RandomSource random) {
        for (RiftEntity rift : level.m_45976_(RiftEntity.class, box)) {
            // Rifts that are closing, or whose openProgress is under 0.72, get no motes and no
            // anchor spark.
            if (rift.isClosing() || rift.openProgress(0.0F) < 0.72F) {
                continue;
            }

            boolean permanent = rift.isPermanent();
            // A permanent rift goes on only when random.m_188503_(10) is 0. Permanent rifts then
            // also get one mote per pass and the lower anchorRate below.
            if (permanent && random.m_188503_(10) != 0) {
                continue;
            }

            Vec3 facing = Vec3.m_82498_(0.0F, rift.m_146908_()).m_82541_();
            // across is facing turned a quarter turn in the horizontal plane, so motes are offset
            // across the doorway, not along it.
            Vec3 across = new Vec3(-facing.f_82481_, 0.0D, facing.f_82479_);
            // A permanent rift or the reduced-effects setting gives one mote per pass; otherwise
            // two are spawned.
            int motes = permanent || PocketDimensionConfig.RIFT_REDUCED_EFFECTS.get() ? 1 : 2;
            for (int i = 0; i < motes; i++) {
                double edge = random.m_188499_() ? -1.0D : 1.0D;
                // Taking the random fraction as 0 to 1, height ranges from 0.12 to 3.27 and
                // acrossWidth from 0.91 to 1.04 in size, on the side picked by edge.
                double height = 0.12D + random.m_188500_() * 3.15D;
                double acrossWidth = edge * (0.91D + random.m_188500_() * 0.13D);
                Vec3 point = rift.m_20182_().m_82549_(across.m_82490_(acrossWidth)).m_82520_(0.0D, height, 0.0D);
                // Drift has the opposite sign to edge, so each mote moves back toward the centre,
                // at 0.003 to 0.009 along across.
                double drift = -edge * (0.003D + random.m_188500_() * 0.006D);
                level.m_7106_(
                    random.m_188501_() < 0.3F ? ParticleTypes.f_123789_ : VIOLET_SPARK,
                    point.f_82479_,
                    point.f_82480_,
                    point.f_82481_,
                    across.f_82479_ * drift,
                    0.012D + random.m_188500_() * 0.02D,
                    across.f_82481_ * drift
                );
            }

            // The anchor spark check uses 2 for permanent rifts and 4 for others. pulse runs 0 to
            // 1 from clientTicks offset by the rift's m_19879_, so the spark starts between 3.22
            // and 3.30 above the rift and rifts do not pulse in step.
            int anchorRate = permanent ? 2 : 4;
            if (random.m_188503_(anchorRate) == 0) {
                double pulse = 0.5D + 0.5D * Mth.m_14031_((clientTicks + rift.m_19879_()) * 0.18F);
                level.m_7106_(
                    CYAN_SPARK,
                    rift.m_20185_(),
                    rift.m_20186_() + 3.22D + pulse * 0.08D,
                    rift.m_20189_(),
                    0.0D,
                    0.018D,
                    0.0D
                );
            }
        }
    }
}
