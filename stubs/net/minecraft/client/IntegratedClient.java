// Stand-in for the integrated client's connection to its server: the client follows one server player
// (local player and client level), opens the screens of the menus the server opens, and ticks.
package net.minecraft.client;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.simple.SimpleChannel;

public final class IntegratedClient {
    private static ServerPlayer following;
    private static Vec3 lastServerPosition;

    private IntegratedClient() {
    }

    public static void connect(MinecraftServer server) {
        Minecraft.m_91087_().guiWidth = 640;
        Minecraft.m_91087_().guiHeight = 360;
        server.onMenuOpened = (player, title) -> {
            if (player == following) {
                Minecraft.m_91087_().m_91152_(MenuScreens.create(player.f_36096_.m_6772_(), player.f_36096_, player.m_150109_(), title));
            }
        };
        server.onMenuClosed = player -> {
            if (player == following) {
                Minecraft.m_91087_().m_91152_(null);
            }
        };
    }

    /** The client now plays as this player (null: no one); the channel delivers only to them. */
    public static void follow(ServerPlayer player) {
        Minecraft minecraft = Minecraft.m_91087_();
        following = player;
        SimpleChannel.localPlayer = () -> following;
        minecraft.f_91074_ = null;
        minecraft.f_91073_ = null;
        minecraft.m_91152_(null);
        sync();
    }

    /** Server moves reach the local player; a client-side pin is kept while the server does not move it. */
    private static void sync() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (following == null || following.m_213877_() && !following.f_8924_.m_6846_().m_11314_().contains(following)) {
            return;
        }
        if (minecraft.f_91073_ == null || minecraft.f_91073_.m_46472_() != following.m_9236_().m_46472_()) {
            minecraft.f_91073_ = new ClientLevel(following.m_9236_());
            minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_, following.m_36316_());
            lastServerPosition = null;
        }
        Vec3 position = following.m_20182_();
        if (lastServerPosition == null || position.m_82557_(lastServerPosition) > 1.0E-6D) {
            minecraft.f_91074_.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, following.m_146908_(), following.m_146909_());
            lastServerPosition = position;
        }
        minecraft.f_91074_.m_146922_(following.m_146908_());
        minecraft.f_91074_.m_146926_(following.m_146909_());
    }

    public static void tick() {
        sync();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
