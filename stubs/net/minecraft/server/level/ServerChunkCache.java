// Stand-in for Minecraft's ServerChunkCache: records the chunk tickets asked for (every chunk is loaded here).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    public final List<String> tickets = new ArrayList<>();

    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        tickets.add(type.name() + " " + pos + " radius " + distance);
    }
}
