// Stand-in for Minecraft's Level: blocks by position, entities, time and border of one dimension.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;

/**
 * Placed blocks sit in one map over a generator, with no chunks, lighting or block ticks as in
 * Minecraft; sounds and particles are only recorded as text.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected DimensionType dimensionType = new DimensionType(-64, 384, null);
    protected Function<BlockPos, BlockState> generator = pos -> Blocks.f_50016_.m_49966_();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final WorldBorder border = new WorldBorder();
    protected BlockPos spawn = BlockPos.f_121853_;
    protected long gameTime;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    /** The sounds and particles the level was asked to play and show, for the host to print. */
    public final List<String> sounds = new ArrayList<>();
    public final List<String> particles = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public boolean m_5776_() {
        return clientSide;
    }

    public long m_46467_() {
        return gameTime;
    }

    public int m_141937_() {
        return dimensionType.minY();
    }

    public int m_151558_() {
        return dimensionType.minY() + dimensionType.height();
    }

    public boolean m_151570_(BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
    }

    public BlockPos m_220360_() {
        return spawn;
    }

    public WorldBorder m_6857_() {
        return border;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Outside the height range this gives plain air, where Minecraft gives void air.
        if (m_151570_(pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        BlockState state = blocks.get(pos);
        return state != null ? state : generator.apply(pos);
    }

    /** Sets the block; unless flag 16 is given, the six neighbours update their shape toward it. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos)) {
            return false;
        }
        pos = pos.m_7949_();
        blocks.put(pos, state);
        // Other flag bits are ignored: Minecraft's neighbour notification and client sync never
        // happen, and a neighbour's new shape is stored without updating its own neighbours in
        // turn.
        if ((flags & 16) == 0) {
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = pos.m_121945_(direction);
                BlockState neighbor = m_8055_(neighborPos);
                BlockState updated = neighbor.m_60734_().m_7417_(neighbor, opposite(direction), state, this, neighborPos, pos);
                if (updated != neighbor) {
                    blocks.put(neighborPos.m_7949_(), updated);
                }
            }
        }
        // True even when the state is unchanged, where Minecraft returns false.
        return true;
    }

    private static Direction opposite(Direction direction) {
        return Direction.values()[direction.ordinal() ^ 1];
    }

    public Iterable<Entity> m_8583_() {
        return List.copyOf(entities.values());
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && !entity.m_213877_() && entity.m_20191_().m_82381_(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> true);
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        return m_6443_(Entity.class, box, entity -> entity != except && filter.test(entity));
    }

    public Player m_45930_(Entity from, double distance) {
        Player nearest = null;
        // Minecraft treats a negative distance as unlimited and skips spectators; this stub does
        // neither.
        for (Player player : m_6443_(Player.class, from.m_20191_().m_82400_(distance), player -> true)) {
            if (player.m_20280_(from) <= distance * distance && (nearest == null || player.m_20280_(from) < nearest.m_20280_(from))) {
                nearest = player;
            }
        }
        return nearest;
    }

    /** True when no solid block intersects the box. */
    public boolean m_45772_(AABB box) {
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++) {
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++) {
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
                    // Entities that Minecraft treats as solid, such as boats, are not checked
                    // here.
                    if (m_8055_(new BlockPos(x, y, z)).m_60734_().hasCollision()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound.name());
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(particle.toString());
    }
}
