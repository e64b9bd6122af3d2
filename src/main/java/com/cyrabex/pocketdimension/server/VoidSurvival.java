/*
 * Protects players who are in THE_VOID, through a tick method and Forge event handlers. Players
 * who drop below the rescue depth, or die from the damage type checked in onLivingDeath, are sent
 * back to a pocket platform. Other protected damage is cancelled in onLivingAttack, and a
 * protected death is turned into survival at 1 health. rescueToPocketPlatform picks the nearest
 * spot on the platform that passes isSafeStandingSpot, falling back to the overworld shared spawn.
 * Config flags decide sleeping, void respawn points and clearing of return data.
 */
package com.cyrabex.pocketdimension.server;

import com.cyrabex.pocketdimension.PocketDimensionConfig;
import com.cyrabex.pocketdimension.PocketDimensionMod;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;

/**
 * Keeps players alive in the Void and rescues those who fall out of it.
 * Any leftover respawn point in the void is cleared.
 */
public final class VoidSurvival {
    /**
     * Health left after a denied death, and the ticks written to f_19802_ with it (20 ticks is one
     * second at the normal tick rate).
     */
    private static final float SURVIVED_HEALTH = 1.0F;
    private static final int SURVIVED_INVULNERABLE_TICKS = 20;

    public static void tick(MinecraftServer server) {
        ServerLevel voidLevel = PocketManager.voidLevel(server);
        if (voidLevel == null) return;

        // The threshold is 16 below voidLevel.m_141937_(); if that is -64, players at y -80 or
        // lower are rescued.
        int rescueY = voidLevel.m_141937_() - 16;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!isInVoid(player)) continue;
            // Runs on each tick for each player in the void, so a void respawn point does not
            // persist while sleeping is disallowed.
            clearLegacyVoidRespawn(player);

            if (player.m_20186_() <= rescueY) {
                rescueFromPocketVoid(player);
            }
        }
    }

    public static void onLivingAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isInVoid(player)) return;
        // Sources that carry the tag checked in isProtectedFrom are never cancelled here.
        if (!isProtectedFrom(event.getSource())) return;
        event.setCanceled(true);
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isInVoid(player)) return;

        // Deaths from this damage type are always cancelled and become a rescue, even when
        // PREVENT_POCKET_DAMAGE is off.
        if (event.getSource().m_276093_(DamageTypes.f_268724_)) {
            event.setCanceled(true);
            rescueFromPocketVoid(player);
            return;
        }

        // An unprotected death goes ahead, but the void respawn point is cleared first, the same
        // as in tick.
        if (!isProtectedFrom(event.getSource())) {
            clearLegacyVoidRespawn(player);
            return;
        }

        event.setCanceled(true);
        surviveLethalDamage(player);
    }

    /**
     * Both conditions are needed: the config flag on, and the source lacking the tag checked here.
     */
    private static boolean isProtectedFrom(DamageSource source) {
        return PocketDimensionConfig.PREVENT_POCKET_DAMAGE.get()
            && !source.m_269533_(DamageTypeTags.f_268738_);
    }

    /**
     * Sets health to SURVIVED_HEALTH, resets f_19789_, sets f_19802_ to
     * SURVIVED_INVULNERABLE_TICKS, then messages the player and plays a sound at their position.
     */
    private static void surviveLethalDamage(ServerPlayer player) {
        player.m_21153_(SURVIVED_HEALTH);
        player.m_20095_();
        player.f_19789_ = 0.0F;
        player.f_19802_ = SURVIVED_INVULNERABLE_TICKS;
        player.m_5661_(Component.m_237115_("message.pocket_dimension.death_denied"), true);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12513_, SoundSource.PLAYERS, 0.18F, 1.4F);
    }

    /**
     * When sleep is allowed the event is left alone; otherwise sleeping in the void is refused
     * with NOT_POSSIBLE_HERE.
     */
    public static void onPlayerSleepInBed(PlayerSleepInBedEvent event) {
        if (PocketDimensionConfig.ALLOW_POCKET_SLEEP.get()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isInVoid(player)) return;

        event.setResult(Player.BedSleepingProblem.NOT_POSSIBLE_HERE);
        player.m_5661_(Component.m_237115_("message.pocket_dimension.no_sleep"), true);
    }

    /**
     * On login in the void the platform is rebuilt if needed, and the player is moved only when
     * hasGroundBelow finds nothing under them, so someone who logged out standing on the platform
     * stays where they are.
     */
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isInVoid(player)) return;

        ServerLevel voidLevel = PocketManager.voidLevel(player.f_8924_);
        if (voidLevel == null) return;
        clearLegacyVoidRespawn(player);
        Pocket pocket = PocketManager.getPhysicalPocketAt(player.f_8924_, player.m_20185_(), player.m_20189_())
            .orElseGet(() -> PocketManager.getOrCreate(player));
        pocket = PocketManager.ensurePlatform(voidLevel, pocket);

        player.f_19789_ = 0.0F;
        if (!hasGroundBelow(voidLevel, player, pocket)) {
            rescueToPocketPlatform(player);
        }
    }

    /**
     * Returns false outside the platform footprint (the same bounds VeilEnforcer uses) or below
     * PLATFORM_Y. Otherwise it scans straight down from the feet block to PLATFORM_Y for a block
     * passing the upward-face test; feet at 70 with floor 64 checks the seven blocks 70 down to
     * 64.
     */
    private static boolean hasGroundBelow(ServerLevel level, ServerPlayer player, Pocket pocket) {
        if (player.m_20185_() < PocketManager.platformMinX(pocket)
            || player.m_20185_() >= PocketManager.platformMaxX(pocket) + 1.0D
            || player.m_20189_() < PocketManager.platformMinZ(pocket)
            || player.m_20189_() >= PocketManager.platformMaxZ(pocket) + 1.0D) {
            return false;
        }

        int floorY = PocketDimensionConfig.PLATFORM_Y.get();
        int feetY = Mth.m_14107_(player.m_20186_());
        if (feetY < floorY) return false;

        int x = Mth.m_14107_(player.m_20185_());
        int z = Mth.m_14107_(player.m_20189_());
        for (int y = feetY; y >= floorY; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (level.m_8055_(pos).m_60783_(level, pos, Direction.UP)) {
                return true;
            }
        }
        return false;
    }

    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Return data is cleared only when the player respawns inside the void and the config flag
        // asks for it.
        if (isInVoid(player) && PocketDimensionConfig.CLEAR_RETURN_ON_POCKET_RESPAWN.get()) {
            PocketManager.clearReturn(player);
        }
    }

    public static void clearLegacyVoidRespawn(ServerPlayer player) {
        // With sleeping allowed, a respawn point in the void is kept.
        if (PocketDimensionConfig.ALLOW_POCKET_SLEEP.get()) return;

        if (player.m_8963_().equals(PocketDimensionMod.THE_VOID)) {
            player.m_9158_(Level.f_46428_, null, 0.0F, false, false);
        }
    }

    /** Put a player back on their pocket's platform, or at least get them to the overworld spawn. */
    public static void rescueToPocketPlatform(ServerPlayer player) {
        // Without a void level there is no platform, so the shared overworld spawn is used
        // instead.
        ServerLevel voidLevel = PocketManager.voidLevel(player.f_8924_);
        if (voidLevel == null) {
            teleportToSharedSpawn(player);
            return;
        }

        // The pocket under the player's current X/Z comes first, so a visitor returns to the
        // pocket they were over rather than their own.
        Pocket pocket = PocketManager.getPhysicalPocketAt(player.f_8924_, player.m_20185_(), player.m_20189_())
            .orElseGet(() -> PocketManager.getOrCreate(player));
        pocket = PocketManager.ensurePlatform(voidLevel, pocket);
        Optional<BlockPos> safe = findSafePlatformSpot(voidLevel, pocket);
        if (safe.isPresent()) {
            BlockPos pos = safe.get();
            stabilize(player);
            // Lands at the block centre (+0.5 on X and Z) at the spot's Y, keeping the current yaw
            // and setting pitch to 0.
            player.m_8999_(voidLevel, pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, player.m_146908_(), 0.0F);
            voidLevel.m_5594_(null, pos, SoundEvents.f_11852_, SoundSource.PLAYERS, 0.12F, 0.62F);
        } else {
            teleportToSharedSpawn(player);
        }
    }

    private static void rescueFromPocketVoid(ServerPlayer player) {
        rescueToPocketPlatform(player);
    }

    /**
     * Tries the pocket spawn first, then square rings at Chebyshev distance 1, 2 and so on,
     * clipped to the platform, and returns the first match; only the spawn's Y level is searched.
     * maxDistance is the farthest platform edge from the centre, so the last ring reaches every
     * corner: centre x 8 on a 0..15 platform gives 8.
     */
    static Optional<BlockPos> findSafePlatformSpot(ServerLevel level, Pocket pocket) {
        BlockPos center = pocket.spawnPos();
        if (isSafeStandingSpot(level, center)) return Optional.of(center);

        int minX = PocketManager.platformMinX(pocket);
        int maxX = PocketManager.platformMaxX(pocket);
        int minZ = PocketManager.platformMinZ(pocket);
        int maxZ = PocketManager.platformMaxZ(pocket);
        int maxDistance = Math.max(Math.max(Math.abs(minX - center.m_123341_()), Math.abs(maxX - center.m_123341_())),
            Math.max(Math.abs(minZ - center.m_123343_()), Math.abs(maxZ - center.m_123343_())));
        // Search outward ring by ring from the spawn position
        for (int distance = 1; distance <= maxDistance; distance++) {
            for (int x = Math.max(minX, center.m_123341_() - distance); x <= Math.min(maxX, center.m_123341_() + distance); x++) {
                for (int z = Math.max(minZ, center.m_123343_() - distance); z <= Math.min(maxZ, center.m_123343_() + distance); z++) {
                    // Skips the inner cells that earlier rings already tested, so each cell is
                    // checked once.
                    if (Math.max(Math.abs(x - center.m_123341_()), Math.abs(z - center.m_123343_())) != distance) continue;
                    BlockPos candidate = new BlockPos(x, center.m_123342_(), z);
                    if (isSafeStandingSpot(level, candidate)) return Optional.of(candidate);
                }
            }
        }
        return Optional.empty();
    }

    private static boolean isSafeStandingSpot(ServerLevel level, BlockPos pos) {
        // A spot counts when the block beneath it passes the upward-face test used by
        // hasGroundBelow, and both the spot and the block above it pass the m_83281_ shape test,
        // which gives room for a two-block-tall player.
        BlockPos floor = pos.m_7495_();
        return level.m_8055_(floor).m_60783_(level, floor, Direction.UP)
            && level.m_8055_(pos).m_60812_(level, pos).m_83281_()
            && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_();
    }

    private static void teleportToSharedSpawn(ServerPlayer player) {
        ServerLevel overworld = player.f_8924_.m_129783_();
        BlockPos spawn = overworld.m_220360_();
        // Places the player one block above the spawn position, centred in the block.
        Vec3 pos = new Vec3(spawn.m_123341_() + 0.5D, spawn.m_123342_() + 1.0D, spawn.m_123343_() + 0.5D);
        stabilize(player);
        player.m_8999_(overworld, pos.f_82479_, pos.f_82480_, pos.f_82481_, player.m_146908_(), player.m_146909_());
        overworld.m_5594_(null, BlockPos.m_274446_(pos), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.12F, 0.74F);
    }

    private static void stabilize(ServerPlayer player) {
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.m_20095_();
        player.m_146917_(0);
        // Health ends at the larger of its current value and min(m_21233_(), 8): 3 of 20 becomes
        // 8, 12 stays 12, and with a maximum of 6 it becomes 6.
        player.m_21153_(Math.max(player.m_21223_(), Math.min(player.m_21233_(), 8.0F)));
    }

    private static boolean isInVoid(ServerPlayer player) {
        return player.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID);
    }

    private VoidSurvival() {
    }
}
