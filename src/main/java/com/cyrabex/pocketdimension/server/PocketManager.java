/*
 * Keeps one pocket per owner in the void dimension and gives each a built platform and a stored
 * way home. Pockets live in a PocketSavedData store keyed by owner UUID, and every read or change
 * here goes through data(). ensurePlatform lays a square VOID_FLOOR platform at PLATFORM_Y around
 * the pocket's center and encloses it in a wall and roof of one block type, rebuilding only what
 * its spot checks find missing. Return locations are written both to the player's
 * "PlayerPersisted" NBT and to the Pocket, and getReturn prefers the NBT copy.
 */
package com.cyrabex.pocketdimension.server;

import com.cyrabex.pocketdimension.PocketDimensionConfig;
import com.cyrabex.pocketdimension.PocketDimensionMod;
import com.cyrabex.pocketdimension.block.VoidFloorBlock;
import com.cyrabex.pocketdimension.registry.ModRegistries;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class PocketManager {
    private static final int ROOF_HEIGHT_ABOVE_PLATFORM = 45;
    private static final String PLAYER_RETURN_LOCATION_TAG = "pocket_dimension:return_location";
    public static final float EXIT_DOOR_YAW = 180.0F;
    public static final double EXIT_DOOR_FORWARD_OFFSET = 0.12D;

    /**
     * Loads the store from the data storage reached through m_129783_, or creates an empty one
     * under NAME, so every caller on one server shares a single instance.
     */
    public static PocketSavedData data(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(PocketSavedData::load, PocketSavedData::new, PocketSavedData.NAME);
    }

    public static Pocket getOrCreate(ServerPlayer player) {
        return data(player.f_8924_).getOrCreate(player.m_20148_());
    }

    public static Pocket getOrCreate(MinecraftServer server, UUID owner) {
        return data(server).getOrCreate(owner);
    }

    public static Optional<Pocket> get(MinecraftServer server, UUID owner) {
        return data(server).get(owner);
    }

    /**
     * Linear scan over all pockets that returns the first whose platform footprint contains the
     * point. The max bounds are block coordinates, so adding 1 takes in the full width of the last
     * block.
     */
    public static Optional<Pocket> getPhysicalPocketAt(MinecraftServer server, double x, double z) {
        for (Pocket pocket : data(server).all()) {
            if (x >= platformMinX(pocket) && x < platformMaxX(pocket) + 1D
                    && z >= platformMinZ(pocket) && z < platformMaxZ(pocket) + 1D) {
                return Optional.of(pocket);
            }
        }
        return Optional.empty();
    }

    public static ServerLevel voidLevel(MinecraftServer server) {
        return server.m_129880_(PocketDimensionMod.THE_VOID);
    }

    /**
     * Fast path: the pocket is flagged as built and its center floor block is still VOID_FLOOR, so
     * at most the enclosure is restored and nothing is saved. Otherwise the whole build is placed
     * again, and the pocket is flagged and written back so callers must use the returned Pocket.
     */
    public static Pocket ensurePlatform(ServerLevel level, Pocket pocket) {
        if (pocket.platformGenerated() && hasPlatformFloor(level, pocket)) {
            if (!hasSafetyBarrier(level, pocket)) {
                generateSafetyBarrier(level, pocket, platformMinOffset(platformSize()), platformMaxOffset(platformSize()));
            }
            return pocket;
        }

        generatePocketBuild(level, pocket);
        Pocket updated = pocket.platformGenerated() ? pocket : pocket.withPlatformGenerated();
        data(level.m_7654_()).update(updated);
        return updated;
    }

    /**
     * Each floor block gets edge flags from its place in the square: x == min marks west, x == max
     * east, z == min north and z == max south, so corner blocks get two flags.
     */
    private static void generatePocketBuild(ServerLevel level, Pocket pocket) {
        int platformSize = platformSize();
        int min = platformMinOffset(platformSize);
        int max = platformMaxOffset(platformSize);
        int y = PocketDimensionConfig.PLATFORM_Y.get();
        for (int x = min; x <= max; x++) {
            for (int z = min; z <= max; z++) {
                BlockPos pos = new BlockPos(pocket.centerX() + x, y, pocket.centerZ() + z);
                level.m_7731_(pos, floorState(x == min, x == max, z == min, z == max), 2);
            }
        }
        generateSafetyBarrier(level, pocket, min, max);
        BlockPos center = new BlockPos(pocket.centerX(), y + 1, pocket.centerZ());
        // Overwrites the block directly above the floor center, the spot that spawnPos-based
        // arrival uses.
        level.m_7731_(center, Blocks.f_50016_.m_49966_(), 2);
        forgiveFallOntoNewFloor(level, pocket);
    }

    /**
     * Runs right after a rebuild. Any player at or above platform height within the footprint has
     * f_19789_ set to zero, so someone who was falling when the floor appeared under them is not
     * treated as still mid-fall.
     */
    private static void forgiveFallOntoNewFloor(ServerLevel level, Pocket pocket) {
        int platformY = PocketDimensionConfig.PLATFORM_Y.get();
        for (ServerPlayer candidate : level.m_6907_()) {
            if (candidate.m_20186_() >= platformY
                    && candidate.m_20185_() >= platformMinX(pocket)
                    && candidate.m_20185_() < platformMaxX(pocket) + 1D
                    && candidate.m_20189_() >= platformMinZ(pocket)
                    && candidate.m_20189_() < platformMaxZ(pocket) + 1D) {
                candidate.f_19789_ = 0F;
            }
        }
    }

    /**
     * Limits the configured starter size to the range 3..POCKET_SIZE, so the platform is never
     * smaller than 3x3 and never wider than a pocket.
     */
    public static int platformSize() {
        return Mth.m_14045_(PocketDimensionConfig.STARTER_PLATFORM_SIZE.get(), 3, PocketDimensionConfig.POCKET_SIZE.get());
    }

    public static int platformMinX(Pocket pocket) {
        return pocket.centerX() + platformMinOffset(platformSize());
    }

    public static int platformMaxX(Pocket pocket) {
        return pocket.centerX() + platformMaxOffset(platformSize());
    }

    public static int platformMinZ(Pocket pocket) {
        return pocket.centerZ() + platformMinOffset(platformSize());
    }

    public static int platformMaxZ(Pocket pocket) {
        return pocket.centerZ() + platformMaxOffset(platformSize());
    }

    /**
     * Sits on the north (min Z) edge row of the platform, at the center X and one block above the
     * floor.
     */
    public static BlockPos exitDoorPos(Pocket pocket) {
        return new BlockPos(pocket.centerX(), PocketDimensionConfig.PLATFORM_Y.get() + 1, platformMinZ(pocket));
    }

    /**
     * Integer division truncates toward zero. Size 5 gives offsets -2..2; size 4 gives -2..1, so
     * even sizes reach one block further on the negative side.
     */
    private static int platformMinOffset(int platformSize) {
        return -platformSize / 2;
    }

    private static int platformMaxOffset(int platformSize) {
        return platformMinOffset(platformSize) + platformSize - 1;
    }

    /**
     * Samples only the center floor block. A platform with other blocks broken still counts as
     * present.
     */
    private static boolean hasPlatformFloor(ServerLevel level, Pocket pocket) {
        int y = PocketDimensionConfig.PLATFORM_Y.get();
        return level.m_8055_(new BlockPos(pocket.centerX(), y, pocket.centerZ())).m_60713_(ModRegistries.VOID_FLOOR.get());
    }

    /**
     * The walls form a ring one block outside the platform, running from one above the floor up to
     * just below roofY. The roof layer at roofY then covers the whole ring area, edges included.
     */
    private static void generateSafetyBarrier(ServerLevel level, Pocket pocket, int platformMinOffset, int platformMaxOffset) {
        int barrierMinX = pocket.centerX() + platformMinOffset - 1;
        int barrierMaxX = pocket.centerX() + platformMaxOffset + 1;
        int barrierMinZ = pocket.centerZ() + platformMinOffset - 1;
        int barrierMaxZ = pocket.centerZ() + platformMaxOffset + 1;
        int barrierMinY = PocketDimensionConfig.PLATFORM_Y.get() + 1;
        int barrierMaxY = roofY(level);

        for (int y = barrierMinY; y < barrierMaxY; y++) {
            for (int z = barrierMinZ; z <= barrierMaxZ; z++) {
                level.m_7731_(new BlockPos(barrierMinX, y, z), Blocks.f_50375_.m_49966_(), 2);
                level.m_7731_(new BlockPos(barrierMaxX, y, z), Blocks.f_50375_.m_49966_(), 2);
            }
            // Starts one block in and stops one block short, because the corner columns were
            // already placed by the Z loop above.
            for (int x = barrierMinX + 1; x < barrierMaxX; x++) {
                level.m_7731_(new BlockPos(x, y, barrierMinZ), Blocks.f_50375_.m_49966_(), 2);
                level.m_7731_(new BlockPos(x, y, barrierMaxZ), Blocks.f_50375_.m_49966_(), 2);
            }
        }

        for (int x = barrierMinX; x <= barrierMaxX; x++) {
            for (int z = barrierMinZ; z <= barrierMaxZ; z++) {
                level.m_7731_(new BlockPos(x, barrierMaxY, z), Blocks.f_50375_.m_49966_(), 2);
            }
        }
    }

    /**
     * Checks three sample blocks instead of the whole enclosure: the low corner at minX/minZ, the
     * opposite corner at mid height, and the roof center. With PLATFORM_Y 64 and the roof
     * unclamped, minY is 65, maxY is 109 and midY is 65 + 22 = 87.
     */
    private static boolean hasSafetyBarrier(ServerLevel level, Pocket pocket) {
        int minX = platformMinX(pocket) - 1;
        int maxX = platformMaxX(pocket) + 1;
        int minZ = platformMinZ(pocket) - 1;
        int maxZ = platformMaxZ(pocket) + 1;
        int minY = PocketDimensionConfig.PLATFORM_Y.get() + 1;
        int maxY = roofY(level);
        int midY = minY + (maxY - minY) / 2;
        return level.m_8055_(new BlockPos(minX, minY, minZ)).m_60713_(Blocks.f_50375_)
                && level.m_8055_(new BlockPos(maxX, midY, maxZ)).m_60713_(Blocks.f_50375_)
                && level.m_8055_(new BlockPos(pocket.centerX(), maxY, pocket.centerZ())).m_60713_(Blocks.f_50375_);
    }

    private static BlockState floorState(boolean west, boolean east, boolean north, boolean south) {
        return ModRegistries.VOID_FLOOR.get().m_49966_()
                .m_61124_(VoidFloorBlock.WEST, west)
                .m_61124_(VoidFloorBlock.EAST, east)
                .m_61124_(VoidFloorBlock.NORTH, north)
                .m_61124_(VoidFloorBlock.SOUTH, south);
    }

    /**
     * Places the roof 45 blocks above the platform, limited to the level's lowest Y and one below
     * its height limit so the roof always lies inside the buildable range.
     */
    public static int roofY(ServerLevel level) {
        return Mth.m_14045_(
                PocketDimensionConfig.PLATFORM_Y.get() + ROOF_HEIGHT_ABOVE_PLATFORM,
                level.m_141937_(),
                level.m_151558_() - 1
        );
    }

    /**
     * Does nothing while the player is already in the void, so a stored return point never sends
     * the player back into it.
     */
    public static Pocket setReturn(ServerPlayer player, Pocket pocket) {
        if (player.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID)) {
            return pocket;
        }

        Pocket.ReturnLocation returnLocation = new Pocket.ReturnLocation(
                player.m_9236_().m_46472_(),
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                player.m_146908_(),
                player.m_146909_()
        );
        savePlayerReturn(player, returnLocation);
        Pocket updated = pocket.withReturnLocation(returnLocation);
        data(player.f_8924_).update(updated);
        return updated;
    }

    /**
     * Tag type 10 is an NBT compound. A stored location in the void is ignored rather than
     * returned.
     */
    public static Optional<Pocket.ReturnLocation> getReturn(ServerPlayer player) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        if (persisted.m_128425_(PLAYER_RETURN_LOCATION_TAG, 10)) {
            Pocket.ReturnLocation returnLocation = Pocket.ReturnLocation.load(persisted.m_128469_(PLAYER_RETURN_LOCATION_TAG));
            if (!returnLocation.dimension().equals(PocketDimensionMod.THE_VOID)) {
                return Optional.of(returnLocation);
            }
        }

        // Falls back to the copy kept on the pocket and copies it into the player's NBT, so later
        // calls find it there. getOrCreate means this path can create a pocket for a player who
        // had none.
        Optional<Pocket.ReturnLocation> legacyReturn = getOrCreate(player).returnLocation()
                .filter(returnLocation -> !returnLocation.dimension().equals(PocketDimensionMod.THE_VOID));
        legacyReturn.ifPresent(returnLocation -> savePlayerReturn(player, returnLocation));
        return legacyReturn;
    }

    public static void clearReturn(ServerPlayer player) {
        CompoundTag playerData = player.getPersistentData();
        CompoundTag persisted = playerData.m_128469_("PlayerPersisted");
        persisted.m_128473_(PLAYER_RETURN_LOCATION_TAG);
        playerData.m_128365_("PlayerPersisted", persisted);
        Pocket pocket = getOrCreate(player);
        // Writes the store only when the pocket actually held a location, which avoids needless
        // updates.
        if (pocket.returnLocation().isPresent()) {
            data(player.f_8924_).update(pocket.withoutReturnLocation());
        }
    }

    private static void savePlayerReturn(ServerPlayer player, Pocket.ReturnLocation returnLocation) {
        CompoundTag playerData = player.getPersistentData();
        CompoundTag persisted = playerData.m_128469_("PlayerPersisted");
        // The sub-compound is put back into the player data so that it is kept even when m_128469_
        // handed back a newly made tag.
        persisted.m_128365_(PLAYER_RETURN_LOCATION_TAG, returnLocation.save());
        playerData.m_128365_("PlayerPersisted", persisted);
    }

    public static int pocketCount(MinecraftServer server) {
        return data(server).count();
    }

    private PocketManager() {
    }
}
