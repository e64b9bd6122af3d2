/*
 * Holds the persisted map from owner UUID to Pocket, along with the counter that assigns each new
 * pocket a grid slot in the void. Each mutating method calls the inherited m_77762_ after changing
 * the map. load rebuilds both the map and the counter from the "pockets" list and "nextIndex".
 */
package com.cyrabex.pocketdimension.server;

import com.cyrabex.pocketdimension.PocketDimensionConfig;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.saveddata.SavedData;

public final class PocketSavedData extends SavedData {
    public static final String NAME = "pocket_dimension_pockets";

    private final Map<UUID, Pocket> pockets = new HashMap<>();
    private int nextIndex;

    public Optional<Pocket> get(UUID owner) {
        return Optional.ofNullable(pockets.get(owner));
    }

    /**
     * Slots are laid out 1000 per row. With spacing 1000, index 1234 gives x = 234 * 1000 = 234000
     * and z = 1 * 1000 = 1000.
     */
    public Pocket getOrCreate(UUID owner) {
        Pocket existing = pockets.get(owner);
        if (existing != null) {
            return existing;
        }

        int index = nextIndex++;
        int spacing = PocketDimensionConfig.POCKET_SPACING.get();
        int pocketsPerRow = 1000;
        int x = (index % pocketsPerRow) * spacing;
        int z = (index / pocketsPerRow) * spacing;
        Pocket pocket = new Pocket(owner, index, x, z, false, Optional.empty());
        pockets.put(owner, pocket);
        m_77762_();
        return pocket;
    }

    public void update(Pocket pocket) {
        pockets.put(pocket.owner(), pocket);
        m_77762_();
    }

    /**
     * Leaves nextIndex alone, so the removed owner's slot is not handed out again. A later
     * getOrCreate for the same owner gets a fresh slot.
     */
    public void reset(UUID owner) {
        pockets.remove(owner);
        m_77762_();
    }

    /**
     * Only a full reset starts slot numbering from 0 again.
     */
    public void resetAll() {
        pockets.clear();
        nextIndex = 0;
        m_77762_();
    }

    /**
     * Returns the map's live values view, not a copy.
     */
    public Collection<Pocket> all() {
        return pockets.values();
    }

    public int count() {
        return pockets.size();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("nextIndex", nextIndex);
        ListTag list = new ListTag();
        pockets.values().forEach(pocket -> list.add(pocket.save()));
        tag.m_128365_("pockets", list);
        return tag;
    }

    public static PocketSavedData load(CompoundTag tag) {
        PocketSavedData data = new PocketSavedData();
        data.nextIndex = tag.m_128451_("nextIndex");
        ListTag list = tag.m_128437_("pockets", 10);
        for (int i = 0; i < list.size(); i++) {
            Pocket pocket = Pocket.load(list.m_128728_(i));
            data.pockets.put(pocket.owner(), pocket);
            // Raises the counter above every stored index, so new pockets never reuse a loaded
            // slot even when "nextIndex" is missing or too low.
            data.nextIndex = Math.max(data.nextIndex, pocket.index() + 1);
        }
        return data;
    }
}
