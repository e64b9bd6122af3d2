/*
 * Immutable value for one saved rift point: owner, name, dimension, position, facing, favorite
 * flag and creation time. Each with-method copies every other field and changes one. save and load
 * convert the record to and from a compound tag under the same key names. The dimension is stored
 * as its resource-location string and rebuilt into a level key when read.
 */
package com.cyrabex.pocketdimension.server;

import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public record SavedRiftLocation(
    UUID id,
    UUID ownerUuid,
    String name,
    ResourceKey<Level> dimension,
    double x,
    double y,
    double z,
    float yaw,
    float pitch,
    boolean favorite,
    long createdAt
) {
    /**
     * Not checked here; the constructor and withName accept names of any length.
     */
    public static final int MAX_NAME_LENGTH = 32;

    public SavedRiftLocation withName(String name) {
        return new SavedRiftLocation(id, ownerUuid, name, dimension, x, y, z, yaw, pitch, favorite, createdAt);
    }

    public SavedRiftLocation withFavorite(boolean favorite) {
        return new SavedRiftLocation(id, ownerUuid, name, dimension, x, y, z, yaw, pitch, favorite, createdAt);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", id);
        tag.m_128362_("ownerUuid", ownerUuid);
        tag.m_128359_("name", name);
        tag.m_128359_("dimension", dimension.m_135782_().toString());
        tag.m_128347_("x", x);
        tag.m_128347_("y", y);
        tag.m_128347_("z", z);
        tag.m_128350_("yaw", yaw);
        tag.m_128350_("pitch", pitch);
        tag.m_128379_("favorite", favorite);
        tag.m_128356_("createdAt", createdAt);
        return tag;
    }

    public static SavedRiftLocation load(CompoundTag tag) {
        // Reverses save's toString of the dimension id; a string that isn't a valid resource
        // location makes ResourceLocation.parse throw, so the whole record fails to load.
        ResourceLocation dimensionId = ResourceLocation.parse(tag.m_128461_("dimension"));
        return new SavedRiftLocation(
            tag.m_128342_("id"),
            tag.m_128342_("ownerUuid"),
            tag.m_128461_("name"),
            ResourceKey.m_135785_(Registries.f_256858_, dimensionId),
            tag.m_128459_("x"),
            tag.m_128459_("y"),
            tag.m_128459_("z"),
            tag.m_128457_("yaw"),
            tag.m_128457_("pitch"),
            tag.m_128471_("favorite"),
            tag.m_128454_("createdAt")
        );
    }
}
