// Stand-in for Minecraft's ClientboundInitializeBorderPacket: the border values sent to a player.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.border.WorldBorder;

public record ClientboundInitializeBorderPacket(double centerX, double centerZ, double size) implements Packet {
    public ClientboundInitializeBorderPacket(WorldBorder border) {
        this(border.m_6347_(), border.m_6345_(), border.m_61959_());
    }
}
