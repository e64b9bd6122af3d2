/*
 * tick puts the void level's border back to centre 0,0 and size 5.9999968E7 whenever it finds
 * other values, then resends it to every player in the void. syncTo sends one player a border: the
 * void's for players in the void, and the overworld's for anyone else.
 */
package com.cyrabex.pocketdimension.server;

import com.cyrabex.pocketdimension.PocketDimensionMod;

import net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.border.WorldBorder;

/**
 * Keeps the Void's world border fully open, centered on the origin at maximum
 * size, and syncs it to players in the Void.
 */
public final class VoidWorldBorder {
    public static void tick(MinecraftServer server) {
        ServerLevel voidLevel = PocketManager.voidLevel(server);
        if (voidLevel == null) return;

        WorldBorder border = voidLevel.m_6857_();
        // Checking first means packets go out only when tick actually changes the border, not on
        // every call.
        if (isOpen(border)) return;

        border.m_61949_(0.0D, 0.0D);
        border.m_61917_(5.9999968E7D);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID)) {
                sendBorder(player, border);
            }
        }
    }

    public static void syncTo(ServerPlayer player) {
        // Players outside the void get m_129783_()'s border whatever their own dimension is.
        ServerLevel level = player.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID)
            ? PocketManager.voidLevel(player.f_8924_)
            : player.f_8924_.m_129783_();
        if (level != null) sendBorder(player, level.m_6857_());
    }

    private static boolean isOpen(WorldBorder border) {
        // Exact == comparison holds because tick writes these same literal values.
        return border.m_61959_() == 5.9999968E7D
            && border.m_6347_() == 0.0D
            && border.m_6345_() == 0.0D;
    }

    private static void sendBorder(ServerPlayer player, WorldBorder border) {
        player.f_8906_.m_9829_(new ClientboundInitializeBorderPacket(border));
    }

    private VoidWorldBorder() {
    }
}
