package com.cyrabex.pocketdimension.server;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

class RiftLocationSavedDataTest {
    private final UUID a = UUID.randomUUID();
    private final UUID b = UUID.randomUUID();
    private final RiftLocationSavedData data = new RiftLocationSavedData();

    private static SavedRiftLocation loc(UUID owner, String name, boolean favorite, long createdAt) {
        return new SavedRiftLocation(UUID.randomUUID(), owner, name,
                ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_nether")),
                1.5, 64, -2.5, 45F, 10F, favorite, createdAt);
    }

    private SavedRiftLocation add(UUID owner, String name, boolean favorite) {
        SavedRiftLocation location = loc(owner, name, favorite, 0);
        data.upsert(location);
        return location;
    }

    private boolean favorite(UUID owner, SavedRiftLocation location) {
        return data.getOwned(owner, location.id()).orElseThrow().favorite();
    }

    @Test
    void upsertKeepsOneFavoritePerOwner() {
        SavedRiftLocation a1 = add(a, "one", true);
        SavedRiftLocation b1 = add(b, "other", true);
        SavedRiftLocation a2 = add(a, "two", true);
        assertFalse(favorite(a, a1));
        assertTrue(favorite(a, a2));
        assertTrue(favorite(b, b1));
    }

    @Test
    void setFavoriteMovesOrClearsOwnersFavorite() {
        SavedRiftLocation a1 = add(a, "one", true);
        SavedRiftLocation a2 = add(a, "two", false);
        SavedRiftLocation b1 = add(b, "other", true);
        data.setFavorite(a, a2.id());
        assertFalse(favorite(a, a1));
        assertTrue(favorite(a, a2));
        data.setFavorite(a, UUID.randomUUID());
        assertFalse(favorite(a, a2));
        assertTrue(favorite(b, b1));
    }

    @Test
    void loadKeepsLaterFavoriteAndFirstOnTie() {
        UUID c = UUID.randomUUID();
        SavedRiftLocation aOld = loc(a, "a old", true, 100), aNew = loc(a, "a new", true, 200);
        SavedRiftLocation bNew = loc(b, "b new", true, 200), bOld = loc(b, "b old", true, 100);
        SavedRiftLocation cFirst = loc(c, "c first", true, 50), cSecond = loc(c, "c second", true, 50);
        ListTag list = new ListTag();
        for (SavedRiftLocation location : List.of(aOld, aNew, bNew, bOld, cFirst, cSecond)) {
            list.add(location.save());
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("locations", list);
        RiftLocationSavedData loaded = RiftLocationSavedData.load(tag);
        assertEquals(List.of(aNew, aOld.withFavorite(false)), loaded.allFor(a));
        assertEquals(List.of(bNew, bOld.withFavorite(false)), loaded.allFor(b));
        assertEquals(List.of(cFirst, cSecond.withFavorite(false)), loaded.allFor(c));
    }

    @Test
    void allForListsFavoriteFirstThenNamesIgnoringCase() {
        SavedRiftLocation beta = add(a, "Beta", false);
        SavedRiftLocation alpha = add(a, "alpha", false);
        SavedRiftLocation zulu = add(a, "zulu", true);
        add(b, "aaa", false);
        assertEquals(List.of(zulu, alpha, beta), data.allFor(a));
    }

    @Test
    void lookupsStayWithinOwner() {
        SavedRiftLocation home = add(a, "Home", false);
        assertTrue(data.getOwned(b, home.id()).isEmpty());
        assertTrue(data.hasName(a, "hOME", UUID.randomUUID()));
        assertFalse(data.hasName(a, "home", home.id()));
        assertFalse(data.hasName(b, "home", UUID.randomUUID()));
    }

    @Test
    void cleanNameTrimsAndRejectsBadNames() {
        String max = "x".repeat(32);
        assertEquals(Optional.of("Home"), RiftLocationManager.cleanName("  Home  "));
        assertEquals(Optional.of(max), RiftLocationManager.cleanName(" " + max + " "));
        for (String bad : new String[] {null, "", "   ", max + "x", "Ho\u0007me"}) {
            assertTrue(RiftLocationManager.cleanName(bad).isEmpty(), String.valueOf(bad));
        }
    }
}
