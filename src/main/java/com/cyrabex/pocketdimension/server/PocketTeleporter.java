/*
 * Moves players, and the companions captured with them, between the void dimension and a return
 * point. Entering records where the player came from, loads the target pocket's chunk, makes sure
 * the platform and its permanent door rift exist, and lands the player on a safe platform spot.
 * Exiting uses the stored return location, then the player's respawn point, then the overworld
 * spawn.
 */
package com.cyrabex.pocketdimension.server;

import com.cyrabex.pocketdimension.PocketDimensionMod;
import com.cyrabex.pocketdimension.entity.RiftEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class PocketTeleporter {
    public static boolean enterPocket(ServerPlayer player) {
        return enterPocket(player, player.m_20148_(), true);
    }

    public static boolean enterPocket(ServerPlayer player, UUID pocketOwner) {
        return enterPocket(player, pocketOwner, true);
    }

    /**
     * Passes false, so this path leaves any existing return location as it is.
     */
    public static boolean enterPocketFromPersonalRift(ServerPlayer player) {
        return enterPocket(player, player.m_20148_(), false);
    }

    private static boolean enterPocket(ServerPlayer player, UUID pocketOwner, boolean setReturnLocation) {
        ResourceKey<Level> sourceDimension = player.m_9236_().m_46472_();
        ServerLevel voidLevel = PocketManager.voidLevel(player.f_8924_);
        if (voidLevel == null) {
            player.m_5661_(Component.m_237115_("message.pocket_dimension.no_void"), true);
            return false;
        }

        // The return point is always written to the player's own pocket, even when the pocket
        // being entered belongs to pocketOwner.
        if (setReturnLocation && !player.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID)) {
            PocketManager.setReturn(player, PocketManager.getOrCreate(player));
        }

        Pocket pocket = PocketManager.getOrCreate(player.f_8924_, pocketOwner);
        BlockPos spawnPos = pocket.spawnPos();
        // Adds a ticket of radius 3 around the spawn chunk before any blocks are placed, so the
        // platform build and the door placement work on loaded chunks.
        voidLevel.m_7726_().m_8387_(TicketType.f_9447_, new ChunkPos(spawnPos), 3, spawnPos);
        pocket = PocketManager.ensurePlatform(voidLevel, pocket);
        RiftEntity entryRift = RiftPairManager.ensurePermanentPocketDoor(voidLevel, pocket);
        // Uses pocket.spawnPos() when VoidSurvival finds no safe spot.
        BlockPos arrivalSpot = VoidSurvival.findSafePlatformSpot(voidLevel, pocket).orElse(pocket.spawnPos());
        // Companions are captured before the player moves and sent after the teleport, so they
        // follow to the new position.
        CompanionTeleporter.Companions companions = CompanionTeleporter.capture(player);
        EntitySyncDiagnostics.logPocketEntry(player, sourceDimension, entryRift);

        // Adding 0.5 centers the player on the block rather than its corner.
        player.m_8999_(voidLevel, arrivalSpot.m_123341_() + 0.5, arrivalSpot.m_123342_(), arrivalSpot.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
        player.f_19789_ = 0F;
        companions.teleportTo(player);
        voidLevel.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 0.9D, player.m_20189_(), 14, 0.55D, 0.85D, 0.55D, 0.045D);
        VoidSurvival.clearLegacyVoidRespawn(player);
        RiftAdvancements.enteredPocket(player);
        return true;
    }

    public static boolean exitPocket(ServerPlayer player) {
        Pocket.ReturnLocation returnLocation = PocketManager.getReturn(player).orElseGet(() -> respawnReturn(player));
        return exitPocket(player, returnLocation);
    }

    /**
     * Uses the player's respawn dimension and position only when both exist and are outside the
     * void. The result takes its position from Player.m_36130_, with the respawn angle as yaw and
     * a pitch of 0, and falls back to the overworld default when m_36130_ returns nothing.
     */
    static Pocket.ReturnLocation respawnReturn(ServerPlayer player) {
        ServerLevel respawnLevel = player.f_8924_.m_129880_(player.m_8963_());
        BlockPos respawnPos = player.m_8961_();
        if (respawnLevel == null || respawnPos == null || respawnLevel.m_46472_().equals(PocketDimensionMod.THE_VOID)) {
            return defaultOverworldReturn(player);
        }

        float respawnAngle = player.m_8962_();
        return Player.m_36130_(respawnLevel, respawnPos, respawnAngle, player.m_8964_(), true)
                .map(position -> new Pocket.ReturnLocation(
                        respawnLevel.m_46472_(),
                        position.f_82479_,
                        position.f_82480_,
                        position.f_82481_,
                        respawnAngle,
                        0F))
                .orElseGet(() -> defaultOverworldReturn(player));
    }

    public static boolean exitPocket(ServerPlayer player, Pocket.ReturnLocation returnLocation) {
        ServerLevel target = player.f_8924_.m_129880_(returnLocation.dimension());
        Pocket.ReturnLocation location = returnLocation;
        // An unknown dimension, such as one that is no longer loaded, sends the player to the
        // overworld default instead.
        if (target == null) {
            target = player.f_8924_.m_129783_();
            location = defaultOverworldReturn(player);
        }

        // Casting to int truncates toward zero, and the radius-3 ticket also covers the chunks
        // around the target.
        target.m_7726_().m_8387_(TicketType.f_9447_, new ChunkPos(new BlockPos((int) location.x(), (int) location.y(), (int) location.z())), 3, player.m_20183_());
        CompanionTeleporter.Companions companions = CompanionTeleporter.capture(player);
        player.m_8999_(target, location.x(), location.y(), location.z(), location.yaw(), location.pitch());
        companions.teleportTo(player);
        return true;
    }

    public static boolean toggle(ServerPlayer player) {
        return toggle(player, player.m_20148_());
    }

    /**
     * The current dimension decides the direction: from the void it exits, from anywhere else it
     * enters pocketOwner's pocket and records a return point.
     */
    public static boolean toggle(ServerPlayer player, UUID pocketOwner) {
        if (player.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID)) {
            return exitPocket(player);
        }
        return enterPocket(player, pocketOwner);
    }

    static Pocket.ReturnLocation defaultOverworldReturn(ServerPlayer player) {
        ServerLevel overworld = player.f_8924_.m_129880_(Level.f_46428_);
        // With no overworld, falls back to 80 blocks above the origin. The returned position is
        // centered on the block and one block higher.
        BlockPos spawn = overworld == null ? BlockPos.f_121853_.m_6630_(80) : overworld.m_220360_();
        return new Pocket.ReturnLocation(Level.f_46428_, spawn.m_123341_() + 0.5, spawn.m_123342_() + 1D, spawn.m_123343_() + 0.5, 0F, 0F);
    }

    private PocketTeleporter() {
    }
}
