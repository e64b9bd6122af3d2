// Stand-in for Minecraft's ServerLevel: only the members this mod and its example call.
package net.minecraft.server.level;

import java.nio.file.Path;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final DimensionDataStorage dataStorage;
    private final Map<UUID, Set<UUID>> tracking = new HashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type,
            Function<BlockPos, BlockState> generator, BlockPos spawn, Path dataFolder) {
        super(dimension, false);
        this.server = server;
        this.dimensionType = type;
        this.generator = generator;
        this.spawn = spawn;
        this.dataStorage = new DimensionDataStorage(dataFolder);
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public Entity m_8791_(UUID id) {
        return entities.get(id);
    }

    /** Adds the entity unless an EntityJoinLevelEvent listener cancels it. */
    public boolean m_7967_(Entity entity) {
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        // A duplicate UUID replaces the old entity here, while Minecraft refuses the add and
        // returns false.
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.m_20148_());
    }

    public void setGameTime(long time) {
        gameTime = time;
    }

    /** One tick: game time, then every entity (tickCount first, then its tick), then removals. */
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities.values())) {
            if (!entity.m_213877_() && entity.m_9236_() == this) {
                entity.f_19797_++;
                entity.m_8119_();
            }
        }
        entities.values().removeIf(entity -> entity.m_213877_() && !(entity instanceof ServerPlayer));
        updateTracking();
    }

    /**
     * A player starts tracking an entity when it comes within the type's tracking range (at most a
     * view distance of 10 chunks): StartTracking is posted and the entity's spawn data is sent to
     * the client, which here shares the entity object, so it reads the data back into it.
     */
    private void updateTracking() {
        List<ServerPlayer> players = m_6907_();
        tracking.keySet().removeIf(id -> players.stream().noneMatch(player -> player.m_20148_().equals(id)));
        for (ServerPlayer player : players) {
            Set<UUID> seen = tracking.computeIfAbsent(player.m_20148_(), id -> new HashSet<>());
            Set<UUID> inRange = new HashSet<>();
            for (Entity entity : List.copyOf(entities.values())) {
                double range = Math.min(entity.m_6095_().trackingRange(), 10) * 16.0D;
                if (entity == player || entity.m_213877_() || entity.m_20280_(player) > range * range) {
                    continue;
                }
                inRange.add(entity.m_20148_());
                if (!seen.contains(entity.m_20148_())) {
                    if (entity instanceof IEntityAdditionalSpawnData spawnData) {
                        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
                        spawnData.writeSpawnData(buffer);
                        spawnData.readSpawnData(buffer);
                    }
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
                }
            }
            seen.retainAll(inRange);
            seen.addAll(inRange);
        }
    }

    /** Every block set in this level, as position, block id and the index of its state. */
    public ListTag saveBlocks() {
        ListTag list = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag tag = new CompoundTag();
            tag.m_128385_("Pos", new int[] {pos.m_123341_(), pos.m_123342_(), pos.m_123343_()});
            tag.m_128359_("Block", BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString());
            tag.m_128405_("State", state.m_60734_().m_49965_().m_61056_().indexOf(state));
            list.add(tag);
        });
        return list;
    }

    public void loadBlocks(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            int[] pos = tag.m_128465_("Pos");
            Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(tag.m_128461_("Block")));
            blocks.put(new BlockPos(pos[0], pos[1], pos[2]), block.m_49965_().m_61056_().get(tag.m_128451_("State")));
        }
    }

    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        // Only records the particle and returns count, while Minecraft sends it to nearby players
        // and returns how many received it.
        particles.add(count + " " + particle);
        return count;
    }
}
