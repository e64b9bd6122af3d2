/*
 * Grants this mod's advancements by completing one criterion on an advancement looked up by id
 * under the "pocket_dimension" namespace. Every event uses the "triggered" criterion except the
 * tablet event, which uses "has_tablet".
 */
package com.cyrabex.pocketdimension.server;

import com.cyrabex.pocketdimension.PocketDimensionMod;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class RiftAdvancements {
    private static final String CRITERION = "triggered";

    public static void openedRift(ServerPlayer player) {
        award(player, "tear_in_reality");
    }

    public static void obtainedTablet(ServerPlayer player) {
        award(player, "into_the_unknown", "has_tablet");
    }

    public static void enteredPocket(ServerPlayer player) {
        award(player, "beyond_the_veil");
    }

    public static void traveledLongDistance(ServerPlayer player) {
        award(player, "distance_means_nothing");
    }

    private static void award(ServerPlayer player, String path) {
        award(player, path, CRITERION);
    }

    private static void award(ServerPlayer player, String path, String criterion) {
        ResourceLocation id = new ResourceLocation("pocket_dimension", path);
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(id);
        // A missing advancement is logged and skipped, so the game action that triggered it still
        // goes ahead.
        if (advancement == null) {
            PocketDimensionMod.LOGGER.warn("Unable to find Riftbound advancement {}", id);
            return;
        }
        player.m_8960_().m_135988_(advancement, criterion);
    }

    private RiftAdvancements() {
    }
}
