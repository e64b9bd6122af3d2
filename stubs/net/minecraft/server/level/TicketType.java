// Stand-in for Minecraft's TicketType: a reason for keeping a chunk loaded.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

public final class TicketType<T> {
    public static final TicketType<BlockPos> f_9447_ = new TicketType<>();
}
