/*
 * Collects the player actions and lookups the rift tests share: logging in a player with a tablet,
 * using the held item, finding rifts in a box around a point or entity, following a rift's link,
 * checking for the void dimension, stepping into a rift with one tick, and checking advancement
 * progress.
 */
package com.cyrabex.pocketdimension;

import com.cyrabex.pocketdimension.entity.RiftEntity;
import com.cyrabex.pocketdimension.registry.ModRegistries;
import com.cyrabex.pocketdimension.server.PocketManager;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/** Shared steps of the rift tests: what a player does, and where to look for rifts. */
final class Rifts {
    private Rifts() {
    }

    static ServerPlayer withTablet(TestHost host, String name) {
        ServerPlayer player = host.login(name, 4);
        player.m_150109_().m_36054_(new ItemStack(ModRegistries.RIFT_TABLET.get()));
        return player;
    }

    /** As the game does, an item is not used while its cooldown runs. */
    static void use(ServerPlayer player) {
        // A skipped call leaves no action-bar text, which the cooldown check in RiftJobsTest
        // relies on.
        if (!player.m_36335_().m_41519_(player.m_21205_().m_41720_())) {
            player.m_21205_().m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
        }
    }

    static List<RiftEntity> near(ServerLevel level, double x, double y, double z, double radius) {
        // The search is an axis-aligned cube of half-width radius, not a sphere, so its corners
        // reach radius times the square root of 3 away.
        return level.m_45976_(RiftEntity.class, new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius));
    }

    static List<RiftEntity> near(Entity entity, double radius) {
        return near((ServerLevel) entity.m_9236_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), radius);
    }

    static RiftEntity find(TestHost host, RiftEntity from) {
        // Looks the partner up by UUID across the whole server; orElseThrow fails the test on an
        // unlinked rift.
        return (RiftEntity) host.server.findEntity(from.linkedRift().orElseThrow());
    }

    static ServerLevel voidLevel(TestHost host) {
        return PocketManager.voidLevel(host.server);
    }

    static boolean inVoid(Entity entity) {
        return entity.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID);
    }

    static void stepInto(TestHost host, ServerPlayer player, Entity rift) {
        // Keeps the player's own yaw with zero pitch; the single tick lets the server handle the
        // entry.
        player.m_8999_((ServerLevel) rift.m_9236_(), rift.m_20185_(), rift.m_20186_(), rift.m_20189_(), player.m_146908_(), 0.0F);
        host.tick(1);
    }

    static boolean has(ServerPlayer player, String advancement) {
        // Compares only m_135815_ of each progress id with the given name, not the full id.
        return player.m_8960_().progress().keySet().stream().anyMatch(id -> id.m_135815_().equals(advancement));
    }
}
