// Stand-in for Minecraft's ChunkPos: only the members this mod and its example call.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public final class ChunkPos {
    public ChunkPos(BlockPos pos) {
    }
}
