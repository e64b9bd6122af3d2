// Stand-in for Minecraft's TicketType: a named reason for keeping a chunk loaded.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

public record TicketType<T>(String name) {
    public static final TicketType<BlockPos> f_9447_ = new TicketType<>("portal");
}
