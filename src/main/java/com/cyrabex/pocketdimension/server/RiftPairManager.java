/*
 * Keeps short-lived linked pairs of rift entities that teleport players between two points,
 * including into and out of a per-player pocket in the void dimension. It also runs a separate
 * personal rift that sinks the player a few blocks over several calls before sending them into
 * their pocket. All state lives in static UUID-keyed maps shared by every method: pairs, a
 * rift-to-pair index, cooldowns, pocket visits, per-pair rejections and in-progress personal
 * entries. That state exists only in memory, and closeAll empties most of it. tick advances
 * personal entries, restores pocket doors once per second, then closes pairs whose endpoints are
 * gone, are closing or sit unused. The open methods record state that traverse and the
 * pull/finish/cancel methods later read and remove.
 */
package com.cyrabex.pocketdimension.server;

import com.cyrabex.pocketdimension.PocketDimensionConfig;
import com.cyrabex.pocketdimension.PocketDimensionMod;
import com.cyrabex.pocketdimension.entity.RiftEntity;
import com.cyrabex.pocketdimension.network.VoidDaggerNetworking;
import com.cyrabex.pocketdimension.registry.ModRegistries;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only holder; the private constructor below prevents instances.
 */
public final class RiftPairManager {
    /**
     * Grace period for an endpoint that cannot be found: 100 ticks, or 5 seconds at 20 ticks per
     * second. traverse uses the same window before closing a source whose target is missing.
     */
    private static final long MISSING_ENDPOINT_GRACE_TICKS = 100L;
    /**
     * tick closes a pair once this many ticks pass with no traversal, but only after the pair's
     * first 20 ticks.
     */
    private static final long INACTIVITY_CLOSE_TICKS = 60L;
    /**
     * Blocks below the saved start Y that the personal pull reaches at full progress.
     */
    private static final double PERSONAL_PULL_DEPTH = 3.1D;

    /**
     * Pairs by pair id. Records are immutable, so a traversal replaces the value with a copy
     * holding the new lastTraversalAt.
     */
    private static final Map<UUID, RiftPair> PAIRS = new HashMap<>();
    /**
     * Reverse index from each endpoint rift id to its pair id. removePair keeps it in step with
     * PAIRS.
     */
    private static final Map<UUID, UUID> RIFT_TO_PAIR = new HashMap<>();
    /**
     * Game time of each player's last rift opening. Personal and paired openings both write it, so
     * one cooldown gates both kinds, and closeAll leaves it in place.
     */
    private static final Map<UUID, Long> OPEN_COOLDOWNS = new HashMap<>();
    /**
     * Game time of each player's last traversal, used for a 12-tick gap in traverse. tick prunes
     * entries older than 80 ticks.
     */
    private static final Map<UUID, Long> ENTITY_COOLDOWNS = new HashMap<>();
    /**
     * Which pair, owner, entry rift and return point a guest used to enter a pocket. An entry is
     * dropped once the player is offline or outside the void dimension.
     */
    private static final Map<UUID, PocketVisit> POCKET_VISITS = new HashMap<>();
    /**
     * Players kicked from a pocket, per pair. They bounce off that pair's rifts instead of
     * traversing, and the set is dropped with the pair.
     */
    private static final Map<UUID, Set<UUID>> REJECTED_BY_PAIR = new HashMap<>();
    /**
     * In-progress personal pocket entries keyed by player id. There is at most one per player.
     */
    private static final Map<UUID, PersonalEntry> PERSONAL_ENTRIES = new HashMap<>();

    private RiftPairManager() {
    }

    public static void tick(MinecraftServer server) {
        // Personal entries run first, so an entry whose rift has started closing is cancelled
        // before the pair loop below.
        tickPersonalEntries(server);
        long now = now(server);
        // Once every 20 ticks, re-place the permanent exit doors of pockets that players currently
        // occupy.
        if (now % 20L == 0L) {
            ensureOccupiedPocketDoors(server);
        }
        // Removals are collected and applied after the loop, because removing from PAIRS while
        // iterating its values view would throw ConcurrentModificationException.
        Set<UUID> removed = new HashSet<>();
        for (RiftPair pair : PAIRS.values()) {
            RiftEntity source = findRift(server, pair.sourceRiftId());
            RiftEntity destination = findRift(server, pair.destinationRiftId());
            // Either endpoint was not found in any level, or m_213877_ returned true for it.
            if (source == null || destination == null || source.m_213877_() || destination.m_213877_()) {
                // The pair is tolerated until its grace period ends. For example, a pair created
                // at tick 1000 is closed from tick 1101 on.
                if (now - pair.createdAt() > MISSING_ENDPOINT_GRACE_TICKS) {
                    closePair(server, pair);
                    removed.add(pair.pairId());
                }
                continue;
            }

            if (source.isClosing() || destination.isClosing()) {
                closePair(server, pair);
                removed.add(pair.pairId());
                continue;
            }

            // The first 20 ticks are exempt. lastTraversalAt starts equal to createdAt, so an
            // unused pair closes 60 ticks after opening, and a pair traversed at tick t closes at
            // t + 60.
            long firstUsableTick = pair.createdAt() + 20L;
            boolean active = now >= firstUsableTick;
            boolean idle = now - pair.lastTraversalAt() >= INACTIVITY_CLOSE_TICKS;
            if (active && idle) {
                closePair(server, pair);
                removed.add(pair.pairId());
            }
        }

        for (UUID pairId : removed) {
            removePair(pairId);
        }
        // Entries older than 80 ticks are well past the 12-tick window that traverse checks.
        ENTITY_COOLDOWNS.entrySet().removeIf(entry -> now - entry.getValue() > 80L);
        // Drops the visits of players who are offline or who left the void dimension by any route.
        POCKET_VISITS.entrySet().removeIf(entry -> {
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            return player == null
                    || !player.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID);
        });
    }

    /**
     * Linear scan that returns true when any current pair of this owner targets the saved
     * location. equals is called on locationId, so it must not be null. Pocket pairs store a null
     * location and never match.
     */
    public static boolean isLocationOpen(UUID ownerUuid, UUID locationId) {
        for (RiftPair pair : PAIRS.values()) {
            if (pair.ownerUuid().equals(ownerUuid) && locationId.equals(pair.destinationLocationId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only while the rift is an endpoint of a registered pair.
     */
    public static boolean isTracked(RiftEntity rift) {
        return RIFT_TO_PAIR.containsKey(rift.m_20148_());
    }

    public static void closeAll(MinecraftServer server) {
        // Iterates a copy because cancelPersonalPocketEntry removes from PERSONAL_ENTRIES.
        for (UUID playerId : Set.copyOf(PERSONAL_ENTRIES.keySet())) {
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            if (player != null) {
                cancelPersonalPocketEntry(player);
            } else {
                PersonalEntry entry = PERSONAL_ENTRIES.remove(playerId);
                if (entry != null) {
                    closeEndpoint(findRift(server, entry.riftId));
                }
            }
        }
        // Endpoints are closed first, then every registry is cleared at once, which avoids calling
        // removePair per pair.
        for (RiftPair pair : PAIRS.values()) {
            closePair(server, pair);
        }
        PAIRS.clear();
        RIFT_TO_PAIR.clear();
        ENTITY_COOLDOWNS.clear();
        POCKET_VISITS.clear();
        REJECTED_BY_PAIR.clear();
        PERSONAL_ENTRIES.clear();
    }

    /**
     * Chain of player state checks. It differs from canOpenRiftNow only by the final m_20159_
     * test.
     */
    public static boolean canTeleportNow(ServerPlayer player) {
        return player.m_6084_()
                && !player.m_5833_()
                && !player.m_5803_()
                && !player.m_8958_()
                && !player.m_20159_();
    }

    /**
     * The same checks as canTeleportNow without m_20159_, so openPair accepts a player for whom
     * only that test would fail.
     */
    private static boolean canOpenRiftNow(ServerPlayer player) {
        return player.m_6084_()
                && !player.m_5833_()
                && !player.m_5803_()
                && !player.m_8958_();
    }

    /**
     * Starts a personal entry. After the tablet, state, dimension, duplicate and cooldown checks,
     * it prepares the pocket, closes the player's pair, spawns a rift at the player's feet,
     * snapshots their state and applies two timed effects. It returns false on every refusal.
     */
    public static boolean openPersonalPocketRift(ServerPlayer player) {
        if (!RiftLocationManager.hasEquippedTablet(player)) {
            player.m_5661_(Component.m_237115_("message.pocket_dimension.not_equipped"), true);
            return false;
        }
        // Refused while the player is already in the void dimension.
        if (!canTeleportNow(player) || player.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID)) {
            player.m_5661_(Component.m_237115_("message.pocket_dimension.teleport_unavailable"), true);
            return false;
        }
        // A second personal entry for the same player is refused until the first finishes or is
        // cancelled.
        if (PERSONAL_ENTRIES.containsKey(player.m_20148_())) {
            player.m_5661_(Component.m_237115_("message.pocket_dimension.teleport_unavailable"), true);
            return false;
        }
        ServerLevel voidLevel = PocketManager.voidLevel(player.f_8924_);
        if (voidLevel == null) {
            player.m_5661_(Component.m_237115_("message.pocket_dimension.no_void"), true);
            return false;
        }

        long now = now(player.f_8924_);
        Long lastOpen = OPEN_COOLDOWNS.get(player.m_20148_());
        // The cooldown in ticks is the configured seconds times 20. For example, 3 seconds gives
        // 60 ticks, so a reopen at +59 is refused and one at +60 is allowed.
        if (lastOpen != null
                && now - lastOpen < PocketDimensionConfig.RIFT_OPEN_COOLDOWN_SECONDS.get() * 20L) {
            RiftLocationManager.actionBar(player, "The Rift Tablet is still cooling.");
            return false;
        }

        // Saves the current position as the pocket's return point and makes sure its platform
        // exists before the rift is spawned.
        Pocket pocket = PocketManager.setReturn(player, PocketManager.getOrCreate(player));
        PocketManager.ensurePlatform(voidLevel, pocket);
        // An owner holds at most one pair, and opening a personal rift closes it.
        closeOwnedPair(player.f_8924_, player.m_20148_());

        RiftEntity personalRift = new RiftEntity(
                ModRegistries.RIFT.get(),
                player.m_284548_()
        );
        // Placed 0.025 above the player's feet and facing the player's yaw.
        personalRift.m_7678_(player.m_20185_(), player.m_20186_() + 0.025D, player.m_20189_(), player.m_146908_(), 0.0F);
        personalRift.setOwner(player.m_20148_());
        personalRift.setPersonal(true);
        personalRift.setInstability(0.72F);
        // If the spawn is refused, false is returned before any entry or cooldown is recorded. The
        // return point and the pair closure above have already happened.
        if (!player.m_284548_().m_7967_(personalRift)) {
            return false;
        }

        // Remember the player's state so it can be restored once the pull ends or is cancelled.
        PERSONAL_ENTRIES.put(
                player.m_20148_(),
                new PersonalEntry(
                        personalRift.m_20148_(),
                        player.m_9236_().m_46472_(),
                        player.m_20182_(),
                        player.m_146908_(),
                        player.m_146909_(),
                        player.f_19794_,
                        player.m_20147_(),
                        copyEffect(player.m_21124_(MobEffects.f_216964_)),
                        copyEffect(player.m_21124_(MobEffects.f_19610_))
                )
        );
        // 67 ticks. The three false arguments make both effects non-ambient, hidden and iconless.
        int effectDuration = 20 * 3 + 7;
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_216964_,
                effectDuration,
                0,
                false,
                false,
                false
        ));
        player.m_7292_(new MobEffectInstance(
                MobEffects.f_19610_,
                effectDuration,
                0,
                false,
                false,
                false
        ));
        // The same tick count goes to the map and to the tablet's item cooldown, so both expire
        // together.
        OPEN_COOLDOWNS.put(player.m_20148_(), now);
        player.m_36335_().m_41524_(
                ModRegistries.RIFT_TABLET.get(),
                PocketDimensionConfig.RIFT_OPEN_COOLDOWN_SECONDS.get() * 20
        );
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12376_,
                SoundSource.PLAYERS,
                0.11F,
                0.48F
        );
        RiftAdvancements.openedRift(player);
        return true;
    }

    /**
     * Called repeatedly with a progress value. It places the player on the vertical line below the
     * saved start, at a depth set by eased progress. Any mismatch cancels and restores the whole
     * entry.
     */
    public static boolean pullPersonalPocketEntry(ServerPlayer player, RiftEntity rift, float progress) {
        PersonalEntry entry = PERSONAL_ENTRIES.get(player.m_20148_());
        if (!isMatchingPersonalEntry(player, rift, entry) || !canTeleportNow(player)) {
            cancelPersonalPocketEntry(player, rift);
            return false;
        }
        // Once set, this makes restorePersonalEntry teleport the player back to the start, since
        // they have been moved.
        if (!entry.pullActive) {
            entry.pullActive = true;
        }

        // Smoothstep easing of the downward pull into the rift.
        float clamped = Mth.m_14036_(progress, 0.0F, 1.0F);
        // Smoothstep: progress 0.25 gives 0.0625 × 2.5 = 0.15625, so the target Y is start −
        // 0.484. Progress 0.5 gives 0.5, and 1 gives the full 3.1 drop.
        float eased = clamped * clamped * (3.0F - 2.0F * clamped);
        // X and Z stay at the saved start, so only height changes during the pull.
        Vec3 target = new Vec3(
                entry.start.f_82479_,
                Mth.m_14139_(eased, entry.start.f_82480_, entry.start.f_82480_ - PERSONAL_PULL_DEPTH),
                entry.start.f_82481_
        );
        // The field saved as originalNoPhysics is forced on and the player made invulnerable while
        // sunk. Velocity is zeroed so the move is not carried on by motion.
        player.f_19794_ = true;
        player.m_20331_(true);
        player.m_146884_(target);
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
        player.f_19789_ = 0.0F;
        // Sends the client the collision override together with the target position.
        VoidDaggerNetworking.setPersonalRiftCollision(player, true, target);
        return true;
    }

    public static boolean finishPersonalPocketEntry(ServerPlayer player, RiftEntity rift) {
        // The entry is removed first, so a second finish call finds nothing and fails.
        PersonalEntry entry = PERSONAL_ENTRIES.remove(player.m_20148_());
        // Also requires the tablet to be equipped at the moment of finishing, not only when
        // opening.
        if (!isMatchingPersonalEntry(player, rift, entry)
                || !RiftLocationManager.hasEquippedTablet(player)
                || !canTeleportNow(player)) {
            restorePersonalEntry(player, entry, true);
            player.m_5661_(Component.m_237115_("message.pocket_dimension.teleport_unavailable"), true);
            return false;
        }
        // Restores flags and effects without returning to the start, so the teleport departs from
        // the sunk position.
        restorePersonalEntry(player, entry, false);

        boolean entered;
        // Teleport exceptions are logged and treated as a failed entry.
        try {
            entered = PocketTeleporter.enterPocketFromPersonalRift(player);
        } catch (RuntimeException exception) {
            PocketDimensionMod.LOGGER.error("Personal Pocket entry failed for {}", player.m_36316_().getName(), exception);
            entered = false;
        } finally {
            // Applies the saved flags again after the teleport attempt, whether it succeeded,
            // failed or threw.
            player.f_19794_ = entry.originalNoPhysics;
            player.m_20331_(entry.originalInvulnerable);
            VoidDaggerNetworking.setPersonalRiftCollision(player, entry.originalNoPhysics);
        }
        // On failure the player is sent back to the start with the original state. Because the
        // entry is already removed, tick does not see it again.
        if (!entered) {
            restorePersonalEntry(player, entry, true);
        }
        return entered;
    }

    public static void cancelPersonalPocketEntry(ServerPlayer player) {
        cancelPersonalPocketEntry(player, null);
    }

    /**
     * With a null expectedRift any entry is cancelled. Otherwise only an entry for that rift is
     * cancelled, since && binds tighter than ||.
     */
    public static void cancelPersonalPocketEntry(ServerPlayer player, RiftEntity expectedRift) {
        PersonalEntry entry = PERSONAL_ENTRIES.get(player.m_20148_());
        if (entry == null || expectedRift != null && !entry.riftId.equals(expectedRift.m_20148_())) {
            return;
        }
        PERSONAL_ENTRIES.remove(player.m_20148_());
        restorePersonalEntry(player, entry, true);
        closeEndpoint(findRift(player.f_8924_, entry.riftId));
    }

    private static void tickPersonalEntries(MinecraftServer server) {
        // Iterates a copy because entries are removed inside the loop.
        for (UUID playerId : Set.copyOf(PERSONAL_ENTRIES.keySet())) {
            PersonalEntry entry = PERSONAL_ENTRIES.get(playerId);
            ServerPlayer player = server.m_6846_().m_11259_(playerId);
            RiftEntity rift = entry == null ? null : findRift(server, entry.riftId);
            if (entry == null) {
                continue;
            }
            // The player is offline, so the entry is dropped and its rift closed without restoring
            // anything.
            if (player == null) {
                PERSONAL_ENTRIES.remove(playerId);
                closeEndpoint(rift);
                continue;
            }
            // After a dimension change the state is restored without moving back, because the
            // saved start belongs to the old dimension.
            boolean sourceChanged = !player.m_9236_().m_46472_().equals(entry.sourceDimension);
            // A dead player or a missing, m_213877_ or closing rift also ends the entry.
            if (sourceChanged || !player.m_6084_() || rift == null || rift.m_213877_() || rift.isClosing()) {
                PERSONAL_ENTRIES.remove(playerId);
                restorePersonalEntry(player, entry, !sourceChanged);
                closeEndpoint(rift);
            }
        }
    }

    /**
     * Needs an entry for exactly this rift, the player and rift in the same level object, and the
     * player still in the dimension where the entry began.
     */
    private static boolean isMatchingPersonalEntry(ServerPlayer player, RiftEntity rift, PersonalEntry entry) {
        return entry != null
                && rift != null
                && entry.riftId.equals(rift.m_20148_())
                && player.m_9236_() == rift.m_9236_()
                && player.m_9236_().m_46472_().equals(entry.sourceDimension);
    }

    /**
     * Undoes what openPersonalPocketEntry and the pull changed. returnToStart asks for a teleport
     * back to the saved start, which is only done under the conditions below.
     */
    private static void restorePersonalEntry(ServerPlayer player, PersonalEntry entry, boolean returnToStart) {
        // With no snapshot, only the no-physics field and the client override are reset.
        if (entry == null) {
            player.f_19794_ = false;
            VoidDaggerNetworking.setPersonalRiftCollision(player, false);
            return;
        }
        // Teleports back only if the pull actually moved the player, they are alive and they are
        // still in the source dimension.
        if (returnToStart
                && entry.pullActive
                && player.m_6084_()
                && player.m_9236_().m_46472_().equals(entry.sourceDimension)) {
            // The no-physics field stays on through the teleport back and is set to its saved
            // value a few steps later.
            player.f_19794_ = true;
            player.m_264318_(
                    player.m_284548_(),
                    entry.start.f_82479_,
                    entry.start.f_82480_,
                    entry.start.f_82481_,
                    Set.of(),
                    entry.yaw,
                    entry.pitch
            );
        }
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
        player.f_19789_ = 0.0F;
        player.f_19794_ = entry.originalNoPhysics;
        player.m_20331_(entry.originalInvulnerable);
        // Removes the timed effects applied at opening and puts back any copies saved beforehand.
        restoreEffect(player, MobEffects.f_216964_, entry.originalDarkness);
        restoreEffect(player, MobEffects.f_19610_, entry.originalBlindness);
        VoidDaggerNetworking.setPersonalRiftCollision(player, entry.originalNoPhysics);
    }

    /**
     * Takes a new instance, so later changes to the player's live effect do not alter the
     * snapshot.
     */
    private static MobEffectInstance copyEffect(MobEffectInstance effect) {
        return effect == null ? null : new MobEffectInstance(effect);
    }

    /**
     * Removes the current instance, then reapplies a fresh copy of the saved one. A player who had
     * none ends with none.
     */
    private static void restoreEffect(ServerPlayer player, MobEffect effect, MobEffectInstance original) {
        player.m_21195_(effect);
        if (original != null) {
            player.m_7292_(new MobEffectInstance(original));
        }
    }

    /**
     * Outside the void, opens a pair from in front of the player to their pocket's exit door.
     * Inside the void, it hands off to openPocketReturnRift.
     */
    public static boolean openPocketRift(ServerPlayer player) {
        ServerLevel voidLevel = PocketManager.voidLevel(player.f_8924_);
        if (voidLevel == null) {
            RiftLocationManager.actionBar(player, "The Void dimension is not loaded.");
            return false;
        }

        Pocket pocket = PocketManager.getOrCreate(player);
        if (player.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID)) {
            return openPocketReturnRift(player);
        }

        // Saves the return point and ensures the platform before the door position is read for the
        // pair.
        pocket = PocketManager.setReturn(player, pocket);
        pocket = PocketManager.ensurePlatform(voidLevel, pocket);
        return openPair(
                player,
                voidLevel,
                PocketManager.exitDoorPos(pocket),
                PocketManager.EXIT_DOOR_YAW,
                true,
                null
        );
    }

    /**
     * The destination is the saved return point, or else the default overworld return. The yaw is
     * turned 180 degrees.
     */
    private static boolean openPocketReturnRift(ServerPlayer player) {
        Optional<ReturnTarget> target = resolvePocketReturnTarget(player);
        if (target.isEmpty()) {
            RiftLocationManager.actionBar(player, "Unable to open a safe Void Point at spawn.");
            return false;
        }
        ReturnTarget returnTarget = target.get();
        // pocket is true here, so openPair uses the player's permanent pocket door as the source.
        return openPair(player, returnTarget.level(), returnTarget.pos(), returnTarget.yaw() + 180.0F, true, null);
    }

    public static boolean openLocationRift(ServerPlayer player, SavedRiftLocation location) {
        // The location's dimension must be loaded on this server.
        ServerLevel destination = player.f_8924_.m_129880_(location.dimension());
        if (destination == null) {
            RiftLocationManager.actionBar(player, "Destination dimension is missing.");
            return false;
        }
        if (!canUseLocation(player, location)) {
            RiftLocationManager.actionBar(player, "You cannot cut toward that location.");
            return false;
        }

        // Coordinates are floored to a block. For example, x = -3.2 gives -4, not -3.
        Optional<BlockPos> safe = findSafeRiftSpot(destination, new BlockPos(
                (int) Math.floor(location.x()),
                (int) Math.floor(location.y()),
                (int) Math.floor(location.z())
        ));
        if (safe.isEmpty()) {
            RiftLocationManager.actionBar(player, "Unable to open a safe Void Point at this location.");
            return false;
        }
        // pocket is false, so both endpoints are new rifts, and the location id is stored for
        // isLocationOpen.
        return openPair(
                player,
                destination,
                safe.get(),
                location.yaw() + 180.0F,
                false,
                location.id()
        );
    }

    /**
     * Returns false only when there is no target id, or when a permanent void door's target is
     * gone. Rejection, cooldown and closing all return true.
     */
    public static boolean traverse(ServerPlayer player, RiftEntity source) {
        UUID pairId = RIFT_TO_PAIR.get(source.m_20148_());
        RiftPair pair = pairId == null ? null : PAIRS.get(pairId);
        // Without a registered pair, the rift's own linked id is used. Otherwise the target is
        // whichever endpoint is not this one.
        UUID targetId = pair == null
                ? source.linkedRift().orElse(null)
                : source.m_20148_().equals(pair.sourceRiftId())
                ? pair.destinationRiftId()
                : pair.sourceRiftId();
        if (targetId == null) {
            return false;
        }
        // Kicked players are knocked back instead of crossing this pair again.
        if (pair != null && REJECTED_BY_PAIR.getOrDefault(pair.pairId(), Set.of()).contains(player.m_20148_())) {
            rejectFromRift(player, source);
            return true;
        }

        long now = now(player.f_8924_);
        Long lastTraversal = ENTITY_COOLDOWNS.get(player.m_20148_());
        // A traversal within 12 ticks of the previous one is swallowed. The method returns true so
        // it counts as handled.
        if (lastTraversal != null && now - lastTraversal < 12L) {
            return true;
        }

        RiftEntity target = findRift(player.f_8924_, targetId);
        if (target == null || target.isClosing()) {
            // A permanent door in the void is only unlinked and never starts closing.
            if (source.isPermanent() && source.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID)) {
                source.clearLinkedRift();
                return false;
            }
            // A freshly opened pair may still be waiting for its other endpoint to load.
            if (pair == null || now - pair.createdAt() > MISSING_ENDPOINT_GRACE_TICKS) {
                source.startClosing();
            }
            return true;
        }

        ServerLevel targetLevel = (ServerLevel) target.m_9236_();
        // The arrival point is 1.25 blocks from the target rift, against the unit vector built
        // from the target's yaw.
        Vec3 normal = Vec3.m_82498_(0.0F, target.m_146908_()).m_82541_();
        Vec3 arrival = target.m_20182_().m_82546_(normal.m_82490_(1.25D));
        // Snaps to a nearby standing spot centred in its block. If none is found, the raw arrival
        // point is used.
        Optional<BlockPos> safe = findSafeStandingSpot(targetLevel, BlockPos.m_274446_(arrival));
        Vec3 destination = safe
                .map(pos -> new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D))
                .orElse(arrival);

        // Adds a chunk ticket at the arrival, the same way loadPortalChunk does.
        targetLevel.m_7726_().m_8387_(
                TicketType.f_9447_,
                new ChunkPos(BlockPos.m_274446_(destination)),
                3,
                BlockPos.m_274446_(destination)
        );

        // The cooldown and the pair's lastTraversalAt are updated before teleporting, which
        // restarts the 60-tick idle timer.
        ENTITY_COOLDOWNS.put(player.m_20148_(), now);
        if (pair != null) {
            PAIRS.put(pair.pairId(), pair.withLastTraversal(now));
        }

        // At most one of these is true. Void-to-void and outside-to-outside moves are neither.
        boolean enteringPocket = !player.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID)
                && targetLevel.m_46472_().equals(PocketDimensionMod.THE_VOID);
        boolean leavingPocket = player.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID)
                && !targetLevel.m_46472_().equals(PocketDimensionMod.THE_VOID);
        if (enteringPocket) {
            // The saved return point is refreshed, and a separate ReturnLocation is taken from the
            // pre-teleport position for the visit record.
            PocketManager.setReturn(player, PocketManager.getOrCreate(player));
            Pocket.ReturnLocation returnLocation = new Pocket.ReturnLocation(
                    player.m_9236_().m_46472_(),
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_(),
                    player.m_146908_(),
                    player.m_146909_()
            );
            // The pocket owner is the target's owner if set, otherwise the pair owner, otherwise
            // the traveller.
            UUID pocketOwner = target.owner().orElse(
                    pair == null ? player.m_20148_() : pair.ownerUuid()
            );
            // Visits are only recorded for registered pairs, so kickVisitor has no pair to reject
            // for unpaired entries.
            if (pair != null) {
                POCKET_VISITS.put(
                        player.m_20148_(),
                        new PocketVisit(pair.pairId(), pocketOwner, source.m_20148_(), returnLocation)
                );
            }
        }
        // Companions are captured before the player moves and teleported to them afterwards.
        CompanionTeleporter.Companions companions = CompanionTeleporter.capture(player);
        // The player faces away from the target rift (its yaw + 180) and keeps their own pitch.
        player.m_264318_(
                targetLevel,
                destination.f_82479_,
                destination.f_82480_,
                destination.f_82481_,
                Set.of(),
                target.m_146908_() + 180.0F,
                player.m_146909_()
        );
        if (enteringPocket) {
            player.f_19789_ = 0.0F;
        }
        companions.teleportTo(player);
        // The visit record is removed only when leaving the void through a rift.
        PocketVisit departedVisit = leavingPocket ? POCKET_VISITS.remove(player.m_20148_()) : null;
        // The pocket owner, if online, is sent the updated guest list on arrival and departure.
        if (enteringPocket) {
            UUID ownerId = target.owner()
                    .orElse(pair == null ? player.m_20148_() : pair.ownerUuid());
            ServerPlayer ownerPlayer = player.f_8924_.m_6846_().m_11259_(ownerId);
            if (ownerPlayer != null) {
                VoidDaggerNetworking.sendPocketGuests(ownerPlayer);
            }
        } else if (departedVisit != null) {
            ServerPlayer ownerPlayer = player.f_8924_.m_6846_().m_11259_(
                    departedVisit.pocketOwner()
            );
            if (ownerPlayer != null) {
                VoidDaggerNetworking.sendPocketGuests(ownerPlayer);
            }
        }

        // Unregistered links use zero instability for the particle counts.
        spawnArrivalEffects(targetLevel, destination, pair == null ? 0.0F : pair.instability());
        targetLevel.m_5594_(
                null,
                BlockPos.m_274446_(destination),
                SoundEvents.f_11852_,
                SoundSource.PLAYERS,
                0.16F,
                0.78F
        );

        if (enteringPocket) {
            RiftAdvancements.enteredPocket(player);
        }
        // Only same-dimension pairs can reach this, because cross-dimension pairs store a distance
        // of 0.
        if (pair != null && pair.endpointDistance() >= 10_000.0D) {
            RiftAdvancements.traveledLongDistance(player);
        }
        return true;
    }

    /**
     * Shared open path. It validates the player, replaces their old pair, finds safe spots at both
     * ends, creates or reuses the endpoints, links them and registers the pair. Nothing is spawned
     * or registered unless both spots are found.
     */
    private static boolean openPair(
            ServerPlayer player,
            ServerLevel destinationLevel,
            BlockPos destinationPos,
            float destinationYaw,
            boolean pocket,
            UUID destinationLocationId
    ) {
        // This check uses hasVoidDagger, unlike the personal path, which checks hasEquippedTablet.
        if (!RiftLocationManager.hasVoidDagger(player)) {
            RiftLocationManager.actionBar(player, "You need a Rift Tablet.");
            return false;
        }
        if (!canOpenRiftNow(player)) {
            player.m_5661_(Component.m_237115_("message.pocket_dimension.teleport_unavailable"), true);
            return false;
        }

        long now = now(player.f_8924_);
        Long lastOpen = OPEN_COOLDOWNS.get(player.m_20148_());
        if (lastOpen != null && now - lastOpen < PocketDimensionConfig.RIFT_OPEN_COOLDOWN_SECONDS.get() * 20L) {
            RiftLocationManager.actionBar(player, "The Rift Tablet is still cooling.");
            return false;
        }

        // The old pair is closed before the spot checks, so a failed open below still leaves the
        // player with no pair.
        closeOwnedPair(player.f_8924_, player.m_20148_());
        // When a pocket rift is opened from inside the void, the source is the permanent exit door
        // rather than a new rift.
        boolean sourceIsPocketDoor = pocket && player.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID);
        Vec3 look = horizontalLook(player);
        // The source is requested 1.75 blocks ahead of the player on the horizontal plane.
        Vec3 sourcePos = player.m_20182_().m_82549_(look.m_82490_(1.75D));
        BlockPos requestedSourceBlock = sourceIsPocketDoor
                ? PocketManager.exitDoorPos(PocketManager.getOrCreate(player))
                : BlockPos.m_274446_(sourcePos);
        Optional<BlockPos> sourceSafe = findSafeRiftSpot(player.m_284548_(), requestedSourceBlock);
        if (sourceSafe.isEmpty()) {
            RiftLocationManager.actionBar(player, "Unable to open a Void Point here.");
            return false;
        }
        Optional<BlockPos> destinationSafe = findSafeRiftSpot(destinationLevel, destinationPos);
        if (destinationSafe.isEmpty()) {
            RiftLocationManager.actionBar(player, "Unable to open a safe Void Point at this location.");
            return false;
        }

        BlockPos sourceBlock = sourceSafe.get();
        RiftEntity source;
        if (sourceIsPocketDoor) {
            source = getOrCreatePermanentPocketDoor(
                    player.m_284548_(),
                    PocketManager.getOrCreate(player)
            );
        } else {
            source = new RiftEntity(ModRegistries.RIFT.get(), player.m_284548_());
            // Keeps the exact point ahead if its block was safe. Otherwise the centre of the block
            // found by the search is used.
            double sourceX = sourceBlock.equals(requestedSourceBlock)
                    ? sourcePos.f_82479_
                    : sourceBlock.m_123341_() + 0.5D;
            double sourceZ = sourceBlock.equals(requestedSourceBlock)
                    ? sourcePos.f_82481_
                    : sourceBlock.m_123343_() + 0.5D;
            source.m_7678_(sourceX, sourceBlock.m_123342_(), sourceZ, player.m_146908_(), 0.0F);
            source.setOwner(player.m_20148_());
        }

        BlockPos destBlock = destinationSafe.get();
        // True only for a pocket open that starts outside the void, whose destination is the
        // pocket door.
        boolean destinationIsPocketDoor = pocket
                && destinationLevel.m_46472_().equals(PocketDimensionMod.THE_VOID);
        RiftEntity destination;
        if (destinationIsPocketDoor) {
            destination = getOrCreatePermanentPocketDoor(
                    destinationLevel,
                    PocketManager.getOrCreate(player)
            );
        } else {
            destination = new RiftEntity(ModRegistries.RIFT.get(), destinationLevel);
            destination.m_7678_(
                    destBlock.m_123341_() + 0.5D,
                    destBlock.m_123342_(),
                    destBlock.m_123343_() + 0.5D,
                    destinationYaw,
                    0.0F
            );
            destination.setOwner(player.m_20148_());
        }

        UUID pairId = UUID.randomUUID();
        // Each endpoint stores the other's id, which traverse falls back to when no pair is
        // registered.
        source.setLinkedRift(destination.m_20148_());
        destination.setLinkedRift(source.m_20148_());
        boolean sharesCoordinateSpace = source.m_9236_().m_46472_()
                .equals(destination.m_9236_().m_46472_());
        // Rifts in different dimensions get distance 0 and therefore instability 0.
        double endpointDistance = sharesCoordinateSpace
                ? source.m_20182_().m_82554_(destination.m_20182_())
                : 0.0D;
        // Instability ramps from 0 at 128 blocks to 1 at 10000 blocks.
        float instability = (float) Mth.m_14008_((endpointDistance - 128.0D) / 9_872.0D, 0.0D, 1.0D);
        // Example: 5064 blocks gives (5064 − 128) / 9872 = 0.5. 100 blocks clamps to 0, and 20000
        // clamps to 1.
        source.setInstability(instability);
        destination.setInstability(instability);
        // Chunks are ticketed before the new rifts are added to their levels.
        loadPortalChunk(player.m_284548_(), sourceBlock);
        loadPortalChunk(destinationLevel, destBlock);
        // Pocket doors are already in the level from getOrCreatePermanentPocketDoor, so they are
        // not added again.
        if (!sourceIsPocketDoor) {
            player.m_284548_().m_7967_(source);
        }
        if (!destinationIsPocketDoor) {
            destinationLevel.m_7967_(destination);
        }

        // createdAt and lastTraversalAt both start at now, which the idle timing in tick relies
        // on.
        RiftPair pair = new RiftPair(
                pairId,
                player.m_20148_(),
                source.m_20148_(),
                destination.m_20148_(),
                destinationLocationId,
                endpointDistance,
                instability,
                now,
                now
        );
        PAIRS.put(pairId, pair);
        RIFT_TO_PAIR.put(source.m_20148_(), pairId);
        RIFT_TO_PAIR.put(destination.m_20148_(), pairId);
        OPEN_COOLDOWNS.put(player.m_20148_(), now);
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        player.m_36335_().m_41524_(
                ModRegistries.RIFT_TABLET.get(),
                PocketDimensionConfig.RIFT_OPEN_COOLDOWN_SECONDS.get() * 20
        );
        player.m_284548_().m_5594_(
                null,
                player.m_20183_(),
                SoundEvents.f_12317_,
                SoundSource.PLAYERS,
                0.10F,
                0.68F
        );
        // The source sound is pitched lower for pocket rifts (0.52 against 0.62).
        player.m_284548_().m_5594_(
                null,
                source.m_20183_(),
                SoundEvents.f_12288_,
                SoundSource.PLAYERS,
                0.13F,
                pocket ? 0.52F : 0.62F
        );
        destinationLevel.m_5594_(
                null,
                destination.m_20183_(),
                SoundEvents.f_12288_,
                SoundSource.BLOCKS,
                0.08F,
                0.64F
        );
        RiftAdvancements.openedRift(player);
        return true;
    }

    /**
     * Empty unless the owner stands inside their own pocket. The result is every other player in
     * the void dimension whose X and Z lie within that pocket.
     */
    public static Set<ServerPlayer> visitorsFor(ServerPlayer owner) {
        if (!isInsideOwnPocket(owner)) {
            return Set.of();
        }
        Pocket physical = PocketManager.get(owner.f_8924_, owner.m_20148_()).orElseThrow();
        Set<ServerPlayer> visitors = new HashSet<>();
        for (ServerPlayer candidate : owner.f_8924_.m_6846_().m_11314_()) {
            if (!candidate.m_20148_().equals(owner.m_20148_())
                    && candidate.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID)
                    && physical.contains(candidate.m_20185_(), candidate.m_20189_())) {
                visitors.add(candidate);
            }
        }
        return visitors;
    }

    /**
     * Requires the void dimension, an existing pocket for this player, and the player's X and Z
     * inside it.
     */
    public static boolean isInsideOwnPocket(ServerPlayer player) {
        return player.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID)
                && PocketManager.get(player.f_8924_, player.m_20148_())
                        .filter(pocket -> pocket.contains(player.m_20185_(), player.m_20189_()))
                        .isPresent();
    }

    /**
     * Only players that visitorsFor currently lists can be kicked, so the owner must be inside
     * their pocket.
     */
    public static boolean kickVisitor(ServerPlayer owner, UUID visitorId) {
        ServerPlayer visitor = owner.f_8924_.m_6846_().m_11259_(visitorId);
        if (visitor == null || !visitorsFor(owner).contains(visitor)) {
            RiftLocationManager.actionBar(owner, "That player is no longer in your Pocket.");
            return false;
        }
        PocketVisit visit = POCKET_VISITS.get(visitorId);
        // A visit recorded for another pocket owner blocks the kick.
        if (visit != null && !visit.pocketOwner().equals(owner.m_20148_())) {
            RiftLocationManager.actionBar(owner, "You do not own that Pocket visit.");
            return false;
        }
        // The rejection is recorded only while the visit's pair still exists.
        if (visit != null && PAIRS.containsKey(visit.pairId())) {
            REJECTED_BY_PAIR.computeIfAbsent(visit.pairId(), ignored -> new HashSet<>()).add(visitorId);
        }
        // Uses the recorded return location when there is a visit, and the default exit otherwise.
        boolean exited = visit == null
                ? PocketTeleporter.exitPocket(visitor)
                : PocketTeleporter.exitPocket(visitor, visit.returnLocation());
        // If the exit fails, false is returned with the visit and any rejection left in place.
        if (!exited) {
            return false;
        }
        POCKET_VISITS.remove(visitorId);
        RiftEntity entryRift = visit == null ? null : findRift(owner.f_8924_, visit.entryRiftId());
        // The visitor is pushed away from the entry rift if it shares their level, otherwise
        // backwards relative to their facing.
        knockAway(visitor, entryRift);
        visitor.m_5661_(Component.m_237115_("message.pocket_dimension.void_rejects"), true);
        RiftLocationManager.actionBar(owner, "Player removed from your Pocket.");
        return true;
    }

    /**
     * Drops the player's visit record and, if the owner is online, sends them the updated guest
     * list.
     */
    public static void onPocketExit(ServerPlayer player) {
        PocketVisit visit = POCKET_VISITS.remove(player.m_20148_());
        if (visit == null) {
            return;
        }
        ServerPlayer owner = player.f_8924_.m_6846_().m_11259_(visit.pocketOwner());
        if (owner != null) {
            VoidDaggerNetworking.sendPocketGuests(owner);
        }
    }

    private static void rejectFromRift(ServerPlayer player, RiftEntity source) {
        knockAway(player, source);
        player.m_5661_(Component.m_237115_("message.pocket_dimension.void_rejects"), true);
    }

    /**
     * Applies a horizontal push away from the rift. With no usable rift, the push is opposite the
     * player's facing.
     */
    private static void knockAway(ServerPlayer player, RiftEntity rift) {
        Vec3 direction;
        if (rift != null && rift.m_9236_() == player.m_9236_()) {
            direction = player.m_20182_().m_82546_(rift.m_20182_());
        } else {
            direction = Vec3.m_82498_(0.0F, player.m_146908_()).m_82490_(-1.0D);
        }
        // The vertical part is discarded, so the push is horizontal before the fixed lift is
        // added.
        direction = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_);
        // A zero-length vector cannot be normalised, for example when standing exactly on the
        // rift, so the yaw gives the direction instead.
        if (direction.m_82556_() < 0.0001D) {
            direction = Vec3.m_82498_(0.0F, rift == null ? player.m_146908_() : rift.m_146908_())
                    .m_82490_(-1.0D);
        }
        direction = direction.m_82541_();
        // Horizontal speed 0.72 and upward speed 0.18, whatever the distance to the rift.
        player.m_20334_(direction.f_82479_ * 0.72D, 0.18D, direction.f_82481_ * 0.72D);
        player.f_19864_ = true;
    }

    private static void spawnArrivalEffects(ServerLevel level, Vec3 destination, float instability) {
        // Instability 0 gives 12 and 5 particles. Instability 1 gives 20 and 8, and the first
        // burst's speed rises from 0.045 to 0.065.
        int voidCount = 12 + Math.round(instability * 8.0F);
        level.m_8767_(
                ParticleTypes.f_123789_,
                destination.f_82479_,
                destination.f_82480_ + 0.9D,
                destination.f_82481_,
                voidCount,
                0.55D,
                0.85D,
                0.55D,
                0.045D + instability * 0.02D
        );
        level.m_8767_(
                ParticleTypes.f_123760_,
                destination.f_82479_,
                destination.f_82480_ + 0.9D,
                destination.f_82481_,
                5 + Math.round(instability * 3.0F),
                0.35D,
                0.7D,
                0.35D,
                0.025D
        );
    }

    private static Vec3 horizontalLook(ServerPlayer player) {
        Vec3 look = player.m_20154_();
        Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        // Looking straight up or down leaves almost no horizontal part, so the direction falls
        // back to the one built from yaw.
        if (horizontal.m_82556_() < 0.0001D) {
            return Vec3.m_82498_(0.0F, player.m_146908_()).m_82541_();
        }
        return horizontal.m_82541_();
    }

    private static void loadPortalChunk(ServerLevel level, BlockPos pos) {
        // Adds a TicketType.f_9447_ chunk ticket at level 3 for the chunk holding pos, keyed by
        // pos.
        level.m_7726_().m_8387_(
                TicketType.f_9447_,
                new ChunkPos(pos),
                3,
                pos
        );
    }

    /**
     * Loads the door's chunk first, so that an existing door there can be found by the search.
     */
    public static RiftEntity ensurePermanentPocketDoor(ServerLevel voidLevel, Pocket pocket) {
        BlockPos doorPos = PocketManager.exitDoorPos(pocket);
        loadPortalChunk(voidLevel, doorPos);
        return getOrCreatePermanentPocketDoor(voidLevel, pocket);
    }

    private static RiftEntity getOrCreatePermanentPocketDoor(ServerLevel voidLevel, Pocket pocket) {
        BlockPos doorPos = PocketManager.exitDoorPos(pocket);
        // Searches the door block widened by 2.5 horizontally and 2 vertically for a permanent
        // rift owned by this pocket's owner. The first match is reused.
        AABB searchArea = new AABB(doorPos).m_82377_(2.5D, 2.0D, 2.5D);
        Optional<RiftEntity> existing = voidLevel
                .m_6443_(
                        RiftEntity.class,
                        searchArea,
                        entity -> entity.isPermanent()
                                && entity.owner().filter(pocket.owner()::equals).isPresent()
                )
                .stream()
                .findFirst();
        RiftEntity door = existing.orElseGet(
                () -> new RiftEntity(ModRegistries.RIFT.get(), voidLevel)
        );
        // A door that is not an endpoint of a registered pair has any leftover link cleared.
        if (!isTracked(door)) {
            door.clearLinkedRift();
        }
        door.setPermanent(true);
        door.setOwner(pocket.owner());
        // Repositioned on every call to the door block's centre X, its Y, and Z shifted by
        // EXIT_DOOR_FORWARD_OFFSET, facing EXIT_DOOR_YAW.
        door.m_7678_(doorPos.m_123341_() + 0.5D, doorPos.m_123342_(), doorPos.m_123343_() + PocketManager.EXIT_DOOR_FORWARD_OFFSET, PocketManager.EXIT_DOOR_YAW, 0.0F);
        // Only a newly built door is added to the level.
        if (existing.isEmpty()) {
            voidLevel.m_7967_(door);
        }
        return door;
    }

    private static void ensureOccupiedPocketDoors(MinecraftServer server) {
        ServerLevel voidLevel = PocketManager.voidLevel(server);
        if (voidLevel == null || voidLevel.m_6907_().isEmpty()) {
            return;
        }
        Set<UUID> ensuredOwners = new HashSet<>();
        // Uses the pocket at each player's position, or that player's own pocket. Each owner's
        // door is ensured once per pass.
        for (ServerPlayer player : voidLevel.m_6907_()) {
            Pocket pocket = PocketManager
                    .getPhysicalPocketAt(server, player.m_20185_(), player.m_20189_())
                    .orElseGet(() -> PocketManager.getOrCreate(player));
            if (ensuredOwners.add(pocket.owner())) {
                ensurePermanentPocketDoor(voidLevel, pocket);
            }
        }
    }

    /**
     * Players may use only their own saved locations. A location in the void must lie within their
     * own pocket's X and Z.
     */
    private static boolean canUseLocation(ServerPlayer player, SavedRiftLocation location) {
        if (!location.ownerUuid().equals(player.m_20148_())) {
            return false;
        }
        if (!location.dimension().equals(PocketDimensionMod.THE_VOID)) {
            return true;
        }
        Pocket ownPocket = PocketManager.getOrCreate(player);
        return ownPocket.contains(location.x(), location.z());
    }

    /**
     * The saved return point is tried first. If it has no safe spot or is missing, the default
     * overworld return is tried.
     */
    private static Optional<ReturnTarget> resolvePocketReturnTarget(ServerPlayer player) {
        Optional<ReturnTarget> saved = PocketManager.getReturn(player)
                .flatMap(location -> safeReturnTarget(player, location));
        if (saved.isPresent()) {
            return saved;
        }
        return safeReturnTarget(player, PocketTeleporter.defaultOverworldReturn(player));
    }

    private static Optional<ReturnTarget> safeReturnTarget(
            ServerPlayer player,
            Pocket.ReturnLocation location
    ) {
        ServerLevel level = player.f_8924_.m_129880_(location.dimension());
        Pocket.ReturnLocation resolvedLocation = location;
        // If the saved dimension is not loaded, the overworld and its default return are used
        // instead.
        if (level == null) {
            level = player.f_8924_.m_129880_(Level.f_46428_);
            resolvedLocation = PocketTeleporter.defaultOverworldReturn(player);
        }
        if (level == null) {
            return Optional.empty();
        }
        ServerLevel resolvedLevel = level;
        BlockPos requested = BlockPos.m_274561_(
                resolvedLocation.x(),
                resolvedLocation.y(),
                resolvedLocation.z()
        );
        float yaw = resolvedLocation.yaw();
        // Empty when no safe rift spot exists within the search rings around the requested block.
        return findSafeRiftSpot(level, requested)
                .map(pos -> new ReturnTarget(resolvedLevel, pos, yaw));
    }

    /**
     * Closes at most one pair, the first found for this owner. Removal happens after the loop, so
     * PAIRS is not modified while it is iterated.
     */
    private static void closeOwnedPair(MinecraftServer server, UUID ownerUuid) {
        UUID ownedPairId = null;
        for (RiftPair pair : PAIRS.values()) {
            if (pair.ownerUuid().equals(ownerUuid)) {
                ownedPairId = pair.pairId();
                closePair(server, pair);
                break;
            }
        }
        if (ownedPairId != null) {
            removePair(ownedPairId);
        }
    }

    /**
     * Closes both endpoints but leaves the registries alone. Callers must call removePair as well.
     */
    private static void closePair(MinecraftServer server, RiftPair pair) {
        RiftEntity source = findRift(server, pair.sourceRiftId());
        RiftEntity destination = findRift(server, pair.destinationRiftId());
        closeEndpoint(source);
        closeEndpoint(destination);
    }

    /**
     * Unlinks the rift. Permanent rifts stay in place, and others start closing. A null rift is
     * ignored.
     */
    private static void closeEndpoint(RiftEntity rift) {
        if (rift == null) {
            return;
        }
        rift.clearLinkedRift();
        if (!rift.isPermanent()) {
            rift.startClosing();
        }
    }

    /**
     * Removes the pair and every index entry that refers to it. An unknown id does nothing.
     */
    private static void removePair(UUID pairId) {
        RiftPair pair = PAIRS.remove(pairId);
        if (pair != null) {
            RIFT_TO_PAIR.remove(pair.sourceRiftId());
            RIFT_TO_PAIR.remove(pair.destinationRiftId());
            REJECTED_BY_PAIR.remove(pairId);
        }
    }

    /**
     * Checks each loaded level in turn and returns the first RiftEntity with this id, or null.
     */
    private static RiftEntity findRift(MinecraftServer server, UUID riftId) {
        for (ServerLevel level : server.m_129785_()) {
            if (level.m_8791_(riftId) instanceof RiftEntity rift) {
                return rift;
            }
        }
        return null;
    }

    /**
     * All timestamps come from the same level's game time, so they compare correctly across
     * dimensions.
     */
    private static long now(MinecraftServer server) {
        return server.m_129783_().m_46467_();
    }

    private static Optional<BlockPos> findSafeRiftSpot(ServerLevel level, BlockPos origin) {
        if (isSafeRiftSpot(level, origin)) {
            return Optional.of(origin);
        }

        // Search outward ring by ring, only checking the outer edge of each ring.
        for (int radius = 1; radius <= 4; radius++) {
            for (int x = -radius; x <= radius; x++) {
                // Each ring tests heights from one below to two above the origin. The first hit
                // wins in x, then y, then z order, so radius 1 tests 8 columns × 4 heights.
                for (int y = -1; y <= 2; y++) {
                    for (int z = -radius; z <= radius; z++) {
                        if (Math.max(Math.abs(x), Math.abs(z)) != radius) {
                            continue;
                        }
                        BlockPos candidate = origin.m_7918_(x, y, z);
                        if (isSafeRiftSpot(level, candidate)) {
                            return Optional.of(candidate);
                        }
                    }
                }
            }
        }
        // Empty after all four rings fail. Up to 324 positions besides the origin are tested.
        return Optional.empty();
    }

    /**
     * Unlike findSafeRiftSpot, each radius scans the whole square, including its interior, and
     * only at the origin's height: 9 positions, then 25.
     */
    private static Optional<BlockPos> findSafeStandingSpot(ServerLevel level, BlockPos origin) {
        if (isSafeStandingSpot(level, origin)) {
            return Optional.of(origin);
        }
        for (int radius = 1; radius <= 2; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos candidate = origin.m_7918_(x, 0, z);
                    if (isSafeStandingSpot(level, candidate)) {
                        return Optional.of(candidate);
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Requires m_151570_ to be false and empty collision shapes in the block and the two blocks
     * above it.
     */
    private static boolean isSafeRiftSpot(ServerLevel level, BlockPos pos) {
        return !level.m_151570_(pos)
                && level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()
                && level.m_8055_(pos.m_6630_(2)).m_60812_(level, pos.m_6630_(2)).m_83281_();
    }

    /**
     * Requires a floor block passing m_60783_ on its top face, plus two empty blocks for the
     * player to stand in.
     */
    private static boolean isSafeStandingSpot(ServerLevel level, BlockPos pos) {
        BlockPos floor = pos.m_7495_();
        return !level.m_151570_(pos)
                && level.m_8055_(floor).m_60783_(level, floor, Direction.UP)
                && level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_();
    }

    /**
     * Immutable snapshot of one registered pair. endpointDistance is 0 across dimensions, and
     * instability is between 0 and 1.
     */
    public record RiftPair(
            UUID pairId,
            UUID ownerUuid,
            UUID sourceRiftId,
            UUID destinationRiftId,
            UUID destinationLocationId,
            double endpointDistance,
            float instability,
            long createdAt,
            long lastTraversalAt
    ) {
        /**
         * Copies every field except lastTraversalAt, which becomes gameTime.
         */
        RiftPair withLastTraversal(long gameTime) {
            return new RiftPair(
                    pairId,
                    ownerUuid,
                    sourceRiftId,
                    destinationRiftId,
                    destinationLocationId,
                    endpointDistance,
                    instability,
                    createdAt,
                    gameTime
            );
        }
    }

    /**
     * State saved when a personal rift opens, so the player's flags, position and two effects can
     * be put back.
     */
    private static final class PersonalEntry {
        private final UUID riftId;
        private final ResourceKey<Level> sourceDimension;
        private final Vec3 start;
        private final float yaw;
        private final float pitch;
        private final boolean originalNoPhysics;
        private final boolean originalInvulnerable;
        private final MobEffectInstance originalDarkness;
        private final MobEffectInstance originalBlindness;
        /**
         * The only mutable field, set by the first pull and read by restorePersonalEntry.
         */
        private boolean pullActive;

        private PersonalEntry(
                UUID riftId,
                ResourceKey<Level> sourceDimension,
                Vec3 start,
                float yaw,
                float pitch,
                boolean originalNoPhysics,
                boolean originalInvulnerable,
                MobEffectInstance originalDarkness,
                MobEffectInstance originalBlindness
        ) {
            this.riftId = riftId;
            this.sourceDimension = sourceDimension;
            this.start = start;
            this.yaw = yaw;
            this.pitch = pitch;
            this.originalNoPhysics = originalNoPhysics;
            this.originalInvulnerable = originalInvulnerable;
            this.originalDarkness = originalDarkness;
            this.originalBlindness = originalBlindness;
        }
    }

    /**
     * A guest's pocket entry: the pair used, the pocket owner, the rift entered through and where
     * to send the guest when kicked.
     */
    private record PocketVisit(
            UUID pairId,
            UUID pocketOwner,
            UUID entryRiftId,
            Pocket.ReturnLocation returnLocation
    ) {
    }

    /**
     * A resolved safe spot for a return rift, with the yaw to face.
     */
    private record ReturnTarget(ServerLevel level, BlockPos pos, float yaw) {
    }
}
