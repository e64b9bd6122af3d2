// Stand-in for Minecraft's ClientLevel: the client's view of a server level (one JVM); block states, entities and time come from it.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final Level server;

    public ClientLevel(Level server) {
        super(server.m_46472_(), true);
        this.server = server;
        this.dimensionType = server.dimensionType();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return server.m_8055_(pos);
    }

    @Override
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return server.m_45976_(type, box);
    }

    @Override
    public long m_46467_() {
        return server.m_46467_();
    }
}
