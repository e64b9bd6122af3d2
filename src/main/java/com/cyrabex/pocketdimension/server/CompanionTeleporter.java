/*
 * Moves a player's nearby companions along with them in two phases. First, capture, called before
 * the player leaves, records entities that are leashed to the player or are owned pets that are
 * following. Later, Companions.teleportTo places each recorded entity next to the player's current
 * position. Only UUIDs, source dimensions and a lead flag are kept between the phases, so entities
 * are looked up again at teleport time. Any that can no longer be found, or that fail the entity
 * state checks, are skipped. Arrival spots fan out behind and beside the player row by row, and
 * each is checked for a solid floor and free space.
 */
package com.cyrabex.pocketdimension.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CompanionTeleporter {
    /**
     * CAPTURE_RADIUS is applied on x and z and CAPTURE_VERTICAL_RADIUS on y, around the player's
     * own box, so the search reaches further sideways than up or down.
     */
    private static final double CAPTURE_RADIUS = 12.0D;
    private static final double CAPTURE_VERTICAL_RADIUS = 5.0D;

    /**
     * Must be called while the player is still in the source level, because both the searched
     * level and the search box come from the player's current state.
     */
    public static Companions capture(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Keying by UUID drops duplicates and keeps the order entities were found; that order
        // later becomes each companion's index and so its arrival row.
        Map<UUID, Companion> companions = new LinkedHashMap<>();
        AABB captureBox = player.m_20191_().m_82377_(CAPTURE_RADIUS, CAPTURE_VERTICAL_RADIUS, CAPTURE_RADIUS);

        for (Entity entity : level.m_6249_(player, captureBox, Entity::m_6084_)) {
            boolean leashedToPlayer = isLeashedTo(entity, player);
            boolean followingPet = isFollowingPet(entity, player);
            // An entity can qualify both ways; only the leash case sets restoreLead, so a lead is
            // re-attached only where one existed.
            if (!leashedToPlayer && !followingPet) {
                continue;
            }
            companions.put(entity.m_20148_(), new Companion(entity.m_20148_(), level.m_46472_(), leashedToPlayer));
        }

        // List.copyOf gives an unmodifiable snapshot, so the captured set cannot change between
        // capture and teleport.
        return new Companions(List.copyOf(companions.values()));
    }

    private static boolean isLeashedTo(Entity entity, ServerPlayer player) {
        return entity instanceof Mob mob && mob.m_21524_() == player;
    }

    // A tamed pet owned by the player that is neither sitting nor riding anything.
    private static boolean isFollowingPet(Entity entity, ServerPlayer player) {
        return entity instanceof TamableAnimal pet
                && pet.m_21824_()
                && player.m_20148_().equals(pet.m_21805_())
                && !pet.m_21827_()
                && !pet.m_20159_();
    }

    /**
     * Targets whichever level the player is in when called, so the player must already have been
     * moved; entries whose source level or entity cannot be found, or whose entity fails the state
     * checks, are skipped.
     */
    private static void teleportCompanions(ServerPlayer player, Companions companions) {
        if (companions.entries().isEmpty()) {
            return;
        }

        ServerLevel targetLevel = player.m_284548_();
        // The loop index, not a count of moved entities, picks the arrival spot, so a skipped
        // companion leaves its slot unused.
        for (int i = 0; i < companions.entries().size(); i++) {
            Companion companion = companions.entries().get(i);
            ServerLevel sourceLevel = player.f_8924_.m_129880_(companion.sourceDimension());
            if (sourceLevel == null) {
                continue;
            }

            Entity entity = sourceLevel.m_8791_(companion.entityId());
            if (entity == null || entity.m_213877_() || !entity.m_6084_() || entity.m_20159_()) {
                continue;
            }
            // A move into another level happens only when the entity's m_6072_ check passes; moves
            // within one level skip that check.
            if (sourceLevel != targetLevel && !entity.m_6072_()) {
                continue;
            }

            Vec3 destination = findArrivalSpot(targetLevel, entity, player, i);
            // The UUID is read before the move so the entity can be found again afterwards.
            UUID entityId = entity.m_20148_();
            // A false result means the entity was not moved, so no lead, logging or other change
            // is applied to it.
            if (!entity.m_264318_(targetLevel, destination.f_82479_, destination.f_82480_, destination.f_82481_, Set.of(), player.m_146908_(), entity.m_146909_())) {
                continue;
            }

            // Crossing dimensions replaces the entity, so look it up again in the target level.
            Entity movedEntity = targetLevel.m_8791_(entityId);
            // Within one level the move keeps the same object, so if the lookup misses, the
            // original reference is still the moved entity.
            if (movedEntity == null && sourceLevel == targetLevel) {
                movedEntity = entity;
            }
            if (movedEntity == null) {
                continue;
            }

            // Everything below acts on the entity found after the move, not on the one captured.
            movedEntity.m_20256_(Vec3.f_82478_);
            movedEntity.m_183634_();
            EntitySyncDiagnostics.logCompanionTransfer(player, movedEntity, companion.sourceDimension());
            // Re-leashes only companions captured with a lead, and only if the moved entity is
            // still a Mob.
            if (companion.restoreLead() && movedEntity instanceof Mob mob) {
                mob.m_21463_(player, true);
            }
        }
    }

    /**
     * Builds a horizontal forward vector from the player's yaw with zero pitch, and right as its
     * perpendicular (-z, 0, x); forward (0,0,1) gives right (-1,0,0). Each offset is tried at the
     * candidate's block y minus one, equal and plus one, and the first spot passing canArriveAt
     * wins.
     */
    private static Vec3 findArrivalSpot(ServerLevel level, Entity entity, ServerPlayer player, int index) {
        Vec3 forward = Vec3.m_82498_(0.0F, player.m_146908_()).m_82541_();
        Vec3 right = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        Vec3[] offsets = arrivalOffsets(forward, right, index);

        for (Vec3 offset : offsets) {
            Vec3 candidate = player.m_20182_().m_82549_(offset);
            BlockPos origin = BlockPos.m_274446_(candidate);
            for (int y = -1; y <= 1; y++) {
                BlockPos pos = origin.m_7918_(0, y, 0);
                Vec3 snapped = new Vec3(candidate.f_82479_, pos.m_123342_(), candidate.f_82481_);
                if (canArriveAt(level, entity, snapped)) {
                    return snapped;
                }
            }
        }

        // If no candidate passes, falls back to 1.35 blocks straight behind the player with no
        // floor or collision check.
        return player.m_20182_().m_82546_(forward.m_82490_(1.35D));
    }

    // Spots behind and beside the player; every five companions move one row further back.
    private static Vec3[] arrivalOffsets(Vec3 forward, Vec3 right, int index) {
        // Integer division groups companions by five: indexes 0 to 4 use 1.35, index 7 uses 1.35 +
        // 1 * 1.15 = 2.5, index 12 uses 3.65. The side offsets grow by a quarter of the row
        // distance, so index 7 uses 1.65 + 0.625 = 2.275.
        double rowDistance = 1.35D + ((index / 5) * 1.15D);
        return new Vec3[]{
                forward.m_82490_(-rowDistance),
                forward.m_82490_(-rowDistance).m_82549_(right.m_82490_(1.15D)),
                forward.m_82490_(-rowDistance).m_82549_(right.m_82490_(-1.15D)),
                right.m_82490_(1.65D + (rowDistance * 0.25D)),
                right.m_82490_(-1.65D - (rowDistance * 0.25D))
        };
    }

    // Inside build height, on a solid top face and without colliding with anything.
    private static boolean canArriveAt(ServerLevel level, Entity entity, Vec3 destination) {
        // The snapped destination has a whole-number y, so pos is the block at the destination and
        // floor is the block whose top face is checked. movedBox shifts the entity's current box
        // by the same vector as the move, so the collision test uses its real size.
        BlockPos pos = BlockPos.m_274446_(destination);
        BlockPos floor = pos.m_7495_();
        AABB movedBox = entity.m_20191_().m_82383_(destination.m_82546_(entity.m_20182_()));
        return !level.m_151570_(pos)
                && level.m_8055_(floor).m_60783_(level, floor, Direction.UP)
                && level.m_45772_(movedBox);
    }

    /**
     * Returned by capture with entries in capture order; teleportTo is the only way to act on
     * them.
     */
    public record Companions(List<Companion> entries) {
        public void teleportTo(ServerPlayer player) {
            teleportCompanions(player, this);
        }
    }

    /**
     * restoreLead is true only for entities that were leashed to the player at capture time.
     */
    private record Companion(UUID entityId, ResourceKey<Level> sourceDimension, boolean restoreLead) {
    }

    private CompanionTeleporter() {
    }
}
