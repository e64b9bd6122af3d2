/*
 * Writes info log lines tagged [entity-sync] for four events: players entering the pocket
 * dimension, companion transfers, entities joining THE_VOID, and players there starting to track
 * entities. Each public method returns at once unless the DEBUG_ENTITY_SYNC config value is true,
 * so when disabled a call costs only a config read. Every entity description uses the one format
 * built by describe, including synced data entries. Lines about rifts also add
 * RiftEntity.syncedDataLayout().
 */
package com.cyrabex.pocketdimension.server;

import com.cyrabex.pocketdimension.PocketDimensionConfig;
import com.cyrabex.pocketdimension.PocketDimensionMod;
import com.cyrabex.pocketdimension.entity.RiftEntity;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public final class EntitySyncDiagnostics {
    /**
     * Receives the dimension the player came from; the destination is always logged as THE_VOID
     * rather than read from the player.
     */
    public static void logPocketEntry(ServerPlayer player, ResourceKey<Level> sourceDimension, RiftEntity door) {
        if (!enabled()) {
            return;
        }
        PocketDimensionMod.LOGGER.info(
                "[entity-sync] pocket-entry player={} uuid={} from={} to={} door={} riftAccessors={}",
                player.m_36316_().getName(),
                player.m_20148_(),
                sourceDimension.m_135782_(),
                PocketDimensionMod.THE_VOID.m_135782_(),
                describe(door),
                RiftEntity.syncedDataLayout());
    }

    /**
     * The destination comes from the entity's current level, so the call must follow the transfer;
     * CompanionTeleporter passes the entity found in the target level.
     */
    public static void logCompanionTransfer(ServerPlayer player, Entity entity, ResourceKey<Level> sourceDimension) {
        if (!enabled()) {
            return;
        }
        PocketDimensionMod.LOGGER.info(
                "[entity-sync] companion-transfer player={} uuid={} from={} to={} entity={}",
                player.m_36316_().getName(),
                player.m_20148_(),
                sourceDimension.m_135782_(),
                entity.m_9236_().m_46472_().m_135782_(),
                describe(entity));
    }

    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Skips levels for which m_5776_ is true and any level other than THE_VOID, so only joins
        // into the pocket dimension are logged.
        if (!enabled() || event.getLevel().m_5776_() || !event.getLevel().m_46472_().equals(PocketDimensionMod.THE_VOID)) {
            return;
        }
        PocketDimensionMod.LOGGER.info("[entity-sync] void-entity-join entity={}", describe(event.getEntity()));
    }

    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // The pattern match both filters to ServerPlayer and binds player; only players currently
        // in THE_VOID are logged, whatever level the target reports.
        if (!enabled() || !(event.getEntity() instanceof ServerPlayer player) || !player.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID)) {
            return;
        }
        // The accessor layout is appended only when the tracked entity is a RiftEntity; otherwise
        // the last placeholder is filled with an empty string.
        Entity target = event.getTarget();
        PocketDimensionMod.LOGGER.info(
                "[entity-sync] start-tracking player={} uuid={} entity={}{}",
                player.m_36316_().getName(),
                player.m_20148_(),
                describe(target),
                target instanceof RiftEntity ? " riftAccessors=" + RiftEntity.syncedDataLayout() : "");
    }

    /**
     * Puts the type's registry id, Java class, numeric id, UUID, dimension, position and synced
     * data on one line, so lines from different events can be matched by uuid or id.
     */
    private static String describe(Entity entity) {
        return "type=" + BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_())
                + " class=" + entity.getClass().getName()
                + " id=" + entity.m_19879_()
                + " uuid=" + entity.m_20148_()
                + " dimension=" + entity.m_9236_().m_46472_().m_135782_()
                + " pos=" + entity.m_20182_()
                + " nonDefaultData=" + nonDefaultData(entity);
    }

    private static String nonDefaultData(Entity entity) {
        List<SynchedEntityData.DataValue<?>> values = entity.m_20088_().m_252804_();
        // A null list and an empty list both print as [], so the log never shows null here.
        if (values == null || values.isEmpty()) {
            return "[]";
        }
        // Each value prints as its id followed by the serializer's id from EntityDataSerializers,
        // comma-joined inside brackets, for example [8:serializer=3,12:serializer=1].
        return values.stream()
                .map(value -> value.f_252469_() + ":serializer=" + EntityDataSerializers.m_135052_(value.f_252511_()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    /**
     * Read on every call, so each log decision uses the current config value.
     */
    private static boolean enabled() {
        return PocketDimensionConfig.DEBUG_ENTITY_SYNC.get();
    }

    private EntitySyncDiagnostics() {
    }
}
