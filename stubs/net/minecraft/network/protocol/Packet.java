// Stand-in for Minecraft's Packet: a message the server sends to a player's connection.
package net.minecraft.network.protocol;

public interface Packet {
}
