/*
 * Tests PocketSavedData and Pocket without a server. Pockets take indices from a counter and are
 * centred on a grid of 1000 per row, spaced 6000 apart. They survive a save and load round trip,
 * and loading keeps the counter past any loaded index. A reset frees an owner's pocket without
 * reusing its index, while resetAll empties the data and restarts at 0.
 */
package com.cyrabex.pocketdimension.server;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class PocketSavedDataTest {
    private static Pocket create(PocketSavedData data) {
        return data.getOrCreate(UUID.randomUUID());
    }

    @Test
    void getOrCreateLaysPocketsOnGrid() {
        PocketSavedData data = new PocketSavedData();
        UUID owner = UUID.randomUUID();
        Pocket first = data.getOrCreate(owner);
        // A second call for the same owner returns an equal pocket rather than taking a new index.
        assertEquals(first, data.getOrCreate(owner));
        Pocket second = create(data);
        assertEquals(1, second.index());
        assertEquals(6000, second.centerX());
        assertEquals(0, second.centerZ());
        // Indices 2 to 999 fill row 0, so index 1000 wraps to x 0 and moves z on by 6000.
        for (int i = 2; i < 1000; i++) {
            create(data);
        }
        Pocket nextRow = create(data);
        assertEquals(1000, nextRow.index());
        assertEquals(0, nextRow.centerX());
        assertEquals(6000, nextRow.centerZ());
    }

    @Test
    void saveThenLoadKeepsPockets() {
        PocketSavedData data = new PocketSavedData();
        create(data);
        Pocket back = create(data).withPlatformGenerated()
                .withReturnLocation(new Pocket.ReturnLocation(Level.f_46428_, 1.5, 70, -3.25, 90.5F, -10F));
        data.update(back);
        PocketSavedData loaded = PocketSavedData.load(data.m_7176_(new CompoundTag()));
        assertEquals(Set.copyOf(data.all()), Set.copyOf(loaded.all()));
        // The loaded counter carries on at 2, after the two saved pockets.
        assertEquals(2, create(loaded).index());
    }

    @Test
    void loadRaisesNextIndexPastLoadedPockets() {
        // A counter of 1 with a pocket at 7 gives 8, while a counter of 10 over a pocket at 3
        // stays at 10.
        assertEquals(8, create(loadWith(1, 7)).index());
        assertEquals(10, create(loadWith(10, 3)).index());
    }

    private static PocketSavedData loadWith(int nextIndex, int pocketIndex) {
        ListTag list = new ListTag();
        list.add(new Pocket(UUID.randomUUID(), pocketIndex, 0, 0, false, Optional.empty()).save());
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("nextIndex", nextIndex);
        tag.m_128365_("pockets", list);
        return PocketSavedData.load(tag);
    }

    @Test
    void resetKeepsIndicesAndResetAllRestarts() {
        PocketSavedData data = new PocketSavedData();
        UUID owner = UUID.randomUUID();
        data.getOrCreate(owner);
        create(data);
        data.reset(owner);
        assertTrue(data.get(owner).isEmpty());
        // The reset owner's index 0 is not handed out again; the counter goes on to 2.
        assertEquals(2, create(data).index());
        data.resetAll();
        assertEquals(0, data.count());
        assertEquals(0, create(data).index());
    }

    @Test
    void pocketBoundsAndHalfOpenContains() {
        Pocket pocket = new Pocket(UUID.randomUUID(), 0, 100, -50, false, Optional.empty());
        // Centre 100 gives x from 95 to 104 and centre -50 gives z from -55 to -46; contains takes
        // values below max + 1, so 104.99 is in and 105 is out.
        assertEquals(95, pocket.minX());
        assertEquals(104, pocket.maxX());
        assertEquals(-55, pocket.minZ());
        assertEquals(-46, pocket.maxZ());
        assertTrue(pocket.contains(95, -55));
        assertTrue(pocket.contains(104.99, -45.01));
        assertFalse(pocket.contains(105, -50));
        assertFalse(pocket.contains(100, -45));
        assertFalse(pocket.contains(94.99, -50));
        assertFalse(pocket.contains(100, -55.01));
    }
}
