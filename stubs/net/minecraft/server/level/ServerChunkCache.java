// Stand-in for Minecraft's ServerChunkCache: every chunk is loaded here, so chunk tickets are not kept.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }
}
