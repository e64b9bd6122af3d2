// Stand-in for Minecraft's CommandSourceStack: who runs a command, with their permission level.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** Success goes to the source; with broadcast on, other players of level 2 or more see it too. */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        // A source without a player gets nothing here, where the game would send it to the
        // console; the game's feedback game rule and silent sources are not checked either.
        if (player != null) {
            player.m_213846_(message.get());
        }
        if (broadcast) {
            for (ServerPlayer other : server.m_6846_().m_11314_()) {
                if (other != player && server.permissionLevel(other) >= 2) {
                    other.m_213846_(Component.m_237113_("[" + (player == null ? "Server" : player.m_36316_().getName()) + ": " + message.get().getString() + "]"));
                }
            }
        }
    }

    public void m_81352_(Component message) {
        if (player != null) {
            player.m_213846_(message);
        }
    }
}
