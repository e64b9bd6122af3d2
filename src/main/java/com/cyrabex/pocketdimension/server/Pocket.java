/*
 * Immutable record of one owner's pocket, holding its index, center column, whether its platform
 * has been generated, and an optional place to return to. Its extent comes from the configured
 * POCKET_SIZE on every call. That gives inclusive block bounds plus half-open double bounds for
 * containment tests. Changes produce new records through the with methods. save and load convert
 * the record and its ReturnLocation to and from NBT compound tags with fixed keys.
 */
package com.cyrabex.pocketdimension.server;

import com.cyrabex.pocketdimension.PocketDimensionConfig;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public record Pocket(
        UUID owner,
        int index,
        int centerX,
        int centerZ,
        boolean platformGenerated,
        Optional<Pocket.ReturnLocation> returnLocation) {

    /**
     * Integer division, so an odd size rounds down: size 15 gives 7.
     */
    public int halfSize() {
        return size() / 2;
    }

    /**
     * Read from config on each call rather than stored, so saved pockets take the current size
     * after a config change while their centers stay fixed.
     */
    public int size() {
        return PocketDimensionConfig.POCKET_SIZE.get();
    }

    public int minX() {
        return centerX - halfSize();
    }

    /**
     * With centerX 100 and size 16, minX is 92 and maxX 107, sixteen blocks; with size 15 it is 93
     * to 107, seven blocks on each side of the center.
     */
    public int maxX() {
        return minX() + size() - 1;
    }

    public int minZ() {
        return centerZ - halfSize();
    }

    public int maxZ() {
        return minZ() + size() - 1;
    }

    public double minBoundaryX() {
        return minX();
    }

    /**
     * One past maxX so the boundary covers the full width of the last block.
     */
    public double maxBoundaryX() {
        return maxX() + 1.0D;
    }

    public double minBoundaryZ() {
        return minZ();
    }

    public double maxBoundaryZ() {
        return maxZ() + 1.0D;
    }

    /**
     * Half-open on the max side: with maxX 107, x 107.99 is inside and 108.0 is not.
     */
    public boolean contains(double x, double z) {
        return x >= minBoundaryX() && x < maxBoundaryX()
                && z >= minBoundaryZ() && z < maxBoundaryZ();
    }

    /**
     * Floors the offset from the center, so positions just below the center map to -1: worldX 99.5
     * with centerX 100 gives -1.
     */
    public int localX(double worldX) {
        return (int) Math.floor(worldX - centerX);
    }

    public int localZ(double worldZ) {
        return (int) Math.floor(worldZ - centerZ);
    }

    /**
     * One block above PLATFORM_Y, at the center column.
     */
    public BlockPos spawnPos() {
        return new BlockPos(centerX, PocketDimensionConfig.PLATFORM_Y.get() + 1, centerZ);
    }

    /**
     * Records cannot change, so these return copies with one field replaced, and callers must keep
     * the returned value.
     */
    public Pocket withPlatformGenerated() {
        return new Pocket(owner, index, centerX, centerZ, true, returnLocation);
    }

    public Pocket withReturnLocation(ReturnLocation location) {
        return new Pocket(owner, index, centerX, centerZ, platformGenerated, Optional.of(location));
    }

    public Pocket withoutReturnLocation() {
        return new Pocket(owner, index, centerX, centerZ, platformGenerated, Optional.empty());
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("owner", owner);
        tag.m_128405_("index", index);
        tag.m_128405_("centerX", centerX);
        tag.m_128405_("centerZ", centerZ);
        tag.m_128379_("platformGenerated", platformGenerated);
        // The return location is written only when present, so load treats its key as optional.
        returnLocation.ifPresent(location -> tag.m_128365_("returnLocation", location.save()));
        return tag;
    }

    public static Pocket load(CompoundTag tag) {
        // A tag without the returnLocation key loads with an empty Optional.
        Optional<ReturnLocation> returnLocation = tag.m_128441_("returnLocation")
                ? Optional.of(ReturnLocation.load(tag.m_128469_("returnLocation")))
                : Optional.empty();
        return new Pocket(
                tag.m_128342_("owner"),
                tag.m_128451_("index"),
                tag.m_128451_("centerX"),
                tag.m_128451_("centerZ"),
                tag.m_128471_("platformGenerated"),
                returnLocation);
    }

    public record ReturnLocation(ResourceKey<Level> dimension, double x, double y, double z, float yaw, float pitch) {
        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            // The dimension is stored as its resource location string and rebuilt as a Level key
            // on load, so any dimension id survives the round trip.
            tag.m_128359_("dimension", dimension.m_135782_().toString());
            tag.m_128347_("x", x);
            tag.m_128347_("y", y);
            tag.m_128347_("z", z);
            tag.m_128350_("yaw", yaw);
            tag.m_128350_("pitch", pitch);
            return tag;
        }

        public static ReturnLocation load(CompoundTag tag) {
            ResourceLocation id = ResourceLocation.parse(tag.m_128461_("dimension"));
            return new ReturnLocation(
                    ResourceKey.m_135785_(Registries.f_256858_, id),
                    tag.m_128459_("x"),
                    tag.m_128459_("y"),
                    tag.m_128459_("z"),
                    tag.m_128457_("yaw"),
                    tag.m_128457_("pitch"));
        }
    }
}
