/*
 * Stores every player's saved rift locations in one map keyed by location id, and keeps at most
 * one favorite per owner. Queries filter the map by owner UUID, so getOwned and delete never act
 * on another owner's entry. upsert and setFavorite clear the owner's other favorites as they
 * write, and load applies the same rule to stored data, keeping the favorite with the latest
 * createdAt. The methods that change the map call m_77762_, and m_7176_ writes the map as a list
 * that load reads back.
 */
package com.cyrabex.pocketdimension.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.saveddata.SavedData;

public final class RiftLocationSavedData extends SavedData {
    public static final String NAME = "pocket_dimension_locations";

    /**
     * Keyed by location id, not by owner, so every per-owner query is a full pass over all
     * players' locations.
     */
    private final Map<UUID, SavedRiftLocation> locations = new HashMap<>();

    public List<SavedRiftLocation> allFor(UUID ownerUuid) {
        List<SavedRiftLocation> owned = new ArrayList<>();
        for (SavedRiftLocation location : locations.values()) {
            if (location.ownerUuid().equals(ownerUuid)) {
                owned.add(location);
            }
        }
        // Favorites come first because reversing the natural Boolean order puts true before false;
        // names then compare in lowercase, so "alpha", "Beta" and "charlie" sort the same whatever
        // their case.
        owned.sort(Comparator
            .comparing(SavedRiftLocation::favorite).reversed()
            .thenComparing(location -> location.name().toLowerCase(Locale.ROOT)));
        return owned;
    }

    /**
     * A location that exists but has another owner gives the same empty result as an unknown id.
     */
    public Optional<SavedRiftLocation> getOwned(UUID ownerUuid, UUID id) {
        SavedRiftLocation location = locations.get(id);
        if (location != null && location.ownerUuid().equals(ownerUuid)) {
            return Optional.of(location);
        }
        return Optional.empty();
    }

    /**
     * Relies on the one-favorite rule; if several were flagged, which one comes first depends on
     * HashMap iteration order, which is unspecified.
     */
    public Optional<SavedRiftLocation> favoriteFor(UUID ownerUuid) {
        return locations.values().stream()
            .filter(location -> location.ownerUuid().equals(ownerUuid) && location.favorite())
            .findFirst();
    }

    /**
     * Case-insensitive duplicate check in which exceptId lets a rename skip the location being
     * renamed; a null exceptId excludes nothing, because id().equals(null) is false.
     */
    public boolean hasName(UUID ownerUuid, String name, UUID exceptId) {
        String target = name.toLowerCase(Locale.ROOT);
        for (SavedRiftLocation location : locations.values()) {
            if (location.ownerUuid().equals(ownerUuid)
                && !location.id().equals(exceptId)
                && location.name().toLowerCase(Locale.ROOT).equals(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * When the incoming location is a favorite, every other favorite of the same owner is
     * unflagged first; entry.setValue replaces values without changing the map's structure during
     * the loop, and put then inserts the new location or replaces the one with the same id.
     */
    public void upsert(SavedRiftLocation location) {
        if (location.favorite()) {
            for (Map.Entry<UUID, SavedRiftLocation> entry : locations.entrySet()) {
                SavedRiftLocation existing = entry.getValue();
                if (!existing.id().equals(location.id())
                    && existing.ownerUuid().equals(location.ownerUuid())
                    && existing.favorite()) {
                    entry.setValue(existing.withFavorite(false));
                }
            }
        }
        locations.put(location.id(), location);
        m_77762_();
    }

    /**
     * Afterwards only the location whose id equals favoriteId is flagged; an id the owner doesn't
     * have therefore clears all of that owner's favorites.
     */
    public void setFavorite(UUID ownerUuid, UUID favoriteId) {
        boolean changed = false;
        for (Map.Entry<UUID, SavedRiftLocation> entry : locations.entrySet()) {
            SavedRiftLocation location = entry.getValue();
            if (!location.ownerUuid().equals(ownerUuid)) {
                continue;
            }
            boolean shouldFavorite = location.id().equals(favoriteId);
            if (location.favorite() != shouldFavorite) {
                entry.setValue(location.withFavorite(shouldFavorite));
                changed = true;
            }
        }
        // Marks only when some flag flipped, so repeating the same call changes nothing.
        if (changed) {
            m_77762_();
        }
    }

    /**
     * Unknown ids and ids owned by someone else are ignored without any signal.
     */
    public void delete(UUID ownerUuid, UUID id) {
        SavedRiftLocation location = locations.get(id);
        if (location != null && location.ownerUuid().equals(ownerUuid)) {
            locations.remove(id);
            m_77762_();
        }
    }

    public void clearAll() {
        locations.clear();
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (SavedRiftLocation location : locations.values()) {
            list.add(location.save());
        }
        tag.m_128365_("locations", list);
        return tag;
    }

    public static RiftLocationSavedData load(CompoundTag tag) {
        RiftLocationSavedData data = new RiftLocationSavedData();
        // Type 10 is the NBT compound tag id, so only compound entries are returned.
        ListTag list = tag.m_128437_("locations", 10);
        for (int i = 0; i < list.size(); i++) {
            SavedRiftLocation location = SavedRiftLocation.load(list.m_128728_(i));
            // Resolves several stored favorites for one owner: the larger createdAt stays
            // favorite, and on a tie the entry loaded earlier wins. For example, 100 loaded first
            // and then 200 unflags the 100 entry.
            if (location.favorite()) {
                for (Map.Entry<UUID, SavedRiftLocation> entry : data.locations.entrySet()) {
                    SavedRiftLocation existing = entry.getValue();
                    if (existing.ownerUuid().equals(location.ownerUuid()) && existing.favorite()) {
                        if (existing.createdAt() >= location.createdAt()) {
                            location = location.withFavorite(false);
                        } else {
                            entry.setValue(existing.withFavorite(false));
                        }
                    }
                }
            }
            data.locations.put(location.id(), location);
        }
        return data;
    }
}
