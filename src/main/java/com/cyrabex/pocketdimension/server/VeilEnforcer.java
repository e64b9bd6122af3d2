/*
 * For each online player in THE_VOID, tick finds the pocket under their X/Z, or the player's own
 * pocket when there is none, and makes sure its platform exists. A player outside that platform's
 * footprint, or above its roof, is pushed back. Pushing back zeroes the motion of the player and
 * any vehicle, plays a sound, sends a translated message, and then hands off to
 * VoidSurvival.rescueToPocketPlatform.
 */
package com.cyrabex.pocketdimension.server;

import com.cyrabex.pocketdimension.PocketDimensionMod;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Stops players in the Void that walked out of their physical pocket and
 * puts them back on its platform.
 */
public final class VeilEnforcer {

    public static void tick(MinecraftServer server) {
        ServerLevel voidLevel = PocketManager.voidLevel(server);
        if (voidLevel == null) return;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!player.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID)) continue;

            // With no pocket under them, players are judged against their own pocket's platform
            // bounds.
            Pocket pocket = PocketManager.getPhysicalPocketAt(server, player.m_20185_(), player.m_20189_())
                .orElseGet(() -> PocketManager.getOrCreate(player));
            pocket = PocketManager.ensurePlatform(voidLevel, pocket);

            if (!insidePhysicalPocket(player, pocket)) {
                repelBreach(voidLevel, player);
            }
        }
    }

    private static boolean insidePhysicalPocket(ServerPlayer player, Pocket pocket) {
        // Max bounds get +1.0 so the whole last block counts: maxX 15 accepts x up to 15.999.
        // Height is capped one block above roofY, and there is no lower limit here.
        return player.m_20185_() >= PocketManager.platformMinX(pocket)
            && player.m_20185_() < PocketManager.platformMaxX(pocket) + 1.0D
            && player.m_20189_() >= PocketManager.platformMinZ(pocket)
            && player.m_20189_() < PocketManager.platformMaxZ(pocket) + 1.0D
            && player.m_20186_() < PocketManager.roofY(player.m_284548_()) + 1.0D;
    }

    private static void repelBreach(ServerLevel level, ServerPlayer player) {
        // The vehicle is read before the player's motion is cleared, so a ridden entity is stopped
        // as well.
        Entity vehicle = player.m_20202_();
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.f_19864_ = true;
        if (vehicle != null) {
            vehicle.m_20256_(Vec3.f_82478_);
            vehicle.f_19864_ = true;
        }

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.12F, 0.58F);
        player.m_5661_(Component.m_237115_("message.pocket_dimension.veil.repel"), true);
        VoidSurvival.rescueToPocketPlatform(player);
    }

    private VeilEnforcer() {
    }
}
