/*
 * Defines a stationary rift that players step into to travel, moving through opening, active,
 * closing and residue phases driven by the tick counter and synced data flags. The per-tick
 * override hands off to one handler per phase: residue fades out and ends the entity, closing
 * waits out CLOSING_TICKS before becoming residue, personal rifts pull their owner in through
 * RiftPairManager, and ordinary rifts scan nearby players for fresh entries. Entries go to
 * RiftPairManager.traverse for linked rifts, or to PocketTeleporter.toggle otherwise, and a
 * successful toggle leaves a closing echo behind the player. The set of players inside persists
 * across ticks so each entry fires once. Start ticks are saved relative to the counter so phases
 * resume after loading.
 */
package com.cyrabex.pocketdimension.entity;

import com.cyrabex.pocketdimension.PocketDimensionMod;
import com.cyrabex.pocketdimension.registry.ModRegistries;
import com.cyrabex.pocketdimension.server.PocketTeleporter;
import com.cyrabex.pocketdimension.server.RiftPairManager;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

public final class RiftEntity extends Entity implements IEntityAdditionalSpawnData {
    public static final int OPENING_TICKS = 20;
    public static final int CLOSING_TICKS = 40;
    public static final int RESIDUE_TICKS = 30;
    public static final int PERSONAL_PULL_DELAY_TICKS = 5;
    public static final int PERSONAL_PULL_TICKS = 22;
    public static final int PERSONAL_PULL_START_TICK = 25;
    /**
     * Equals 25 + 22 = 47: the pull runs over ticks 25 through 46 and the owner is moved on tick
     * 47.
     */
    public static final int PERSONAL_TELEPORT_TICK = PERSONAL_PULL_START_TICK + PERSONAL_PULL_TICKS;

    /**
     * 20 * 45 = 900 ticks; after this an unlinked or untracked non-permanent rift starts closing.
     */
    private static final int LIFETIME_TICKS = 20 * 45;

    /**
     * Phase and appearance state lives in synced data so both sides can read closing timing for
     * openProgress and closingProgress; owner, link and permanence are plain fields instead.
     */
    private static final EntityDataAccessor<Boolean> CLOSING = SynchedEntityData.m_135353_(RiftEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> CLOSE_START = SynchedEntityData.m_135353_(RiftEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> RESIDUE = SynchedEntityData.m_135353_(RiftEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> RESIDUE_START = SynchedEntityData.m_135353_(RiftEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> PERSONAL = SynchedEntityData.m_135353_(RiftEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Float> INSTABILITY = SynchedEntityData.m_135353_(RiftEntity.class, EntityDataSerializers.f_135029_);

    /**
     * UUIDs of players found inside the portal volume on the previous scan; an entry only fires
     * for a player absent from this set.
     */
    private final Set<UUID> playersInsidePortal = new HashSet<>();
    private UUID owner;
    private UUID linkedRift;
    private boolean permanent;
    /**
     * -1 means no ambient sound has been scheduled yet; tickAmbientSound replaces it with a future
     * tick.
     */
    private int nextAmbientTick = -1;

    public RiftEntity(EntityType<? extends RiftEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public void setOwner(UUID owner) {
        this.owner = owner;
    }

    public Optional<UUID> owner() {
        return Optional.ofNullable(this.owner);
    }

    public void setLinkedRift(UUID linkedRift) {
        this.linkedRift = linkedRift;
    }

    public void clearLinkedRift() {
        this.linkedRift = null;
    }

    public Optional<UUID> linkedRift() {
        return Optional.ofNullable(this.linkedRift);
    }

    public boolean isPersonal() {
        return this.f_19804_.m_135370_(PERSONAL);
    }

    public void setPersonal(boolean personal) {
        this.f_19804_.m_135381_(PERSONAL, personal);
    }

    public float instability() {
        return this.f_19804_.m_135370_(INSTABILITY);
    }

    public void setInstability(float instability) {
        // Clamped to 0..1, e.g. 1.4 is stored as 1.0, which keeps tickActiveEffects' thresholds
        // and particle spreads bounded.
        this.f_19804_.m_135381_(INSTABILITY, Mth.m_14036_(instability, 0.0F, 1.0F));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.f_19794_ = true;
        this.m_20334_(0.0D, 0.0D, 0.0D);

        // Everything below changes state or emits effects, so it runs only on a server level;
        // other sides return after the two statements above.
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Phases are checked from latest to earliest, so a residue rift never re-enters closing or
        // scan logic.
        if (isResidue()) {
            tickResidue(serverLevel);
            return;
        }

        // Once the closing animation has run its course, the rift turns into fading residue.
        if (isClosing()) {
            // e.g. with closing begun at tick 100, ticks 100 to 139 just return here, and on tick
            // 140 (age 40) residue is flagged with its start at 140.
            int age = this.f_19797_ - getCloseStart();
            if (age >= CLOSING_TICKS) {
                this.f_19804_.m_135381_(RESIDUE, true);
                this.f_19804_.m_135381_(RESIDUE_START, this.f_19797_);
            }
            return;
        }

        if (isPersonal()) {
            tickPersonalRift(serverLevel);
            return;
        }

        // A linked rift still tracked by RiftPairManager is exempt from the 900-tick expiry;
        // permanent ones never expire.
        if (!isPermanent() && this.f_19797_ > LIFETIME_TICKS && (this.linkedRift == null || !RiftPairManager.isTracked(this))) {
            startClosing();
            return;
        }

        tickActiveEffects(serverLevel);
        // A sound cue at tick 7 while opening, and another when opening completes at tick 20.
        if (this.f_19797_ == 7) {
            serverLevel.m_5594_(null, m_20183_(), SoundEvents.f_215750_, SoundSource.BLOCKS, 0.055F, 0.46F);
        }
        if (this.f_19797_ == OPENING_TICKS) {
            serverLevel.m_5594_(null, m_20183_(), SoundEvents.f_12377_.m_203334_(),
                    SoundSource.BLOCKS, 0.10F, 0.58F);
        }

        // The query box is the bounding box widened by 0.85 horizontally and 0.05 vertically;
        // isInsidePortalVolume then applies the precise oriented test.
        AABB trackingBox = this.m_20191_().m_82377_(0.85D, 0.05D, 0.85D);
        Set<UUID> currentInsidePlayers = new HashSet<>();
        boolean handled = false;
        for (Player player : serverLevel.m_45976_(Player.class, trackingBox)) {
            if (!(player instanceof ServerPlayer serverPlayer)) {
                continue;
            }

            UUID playerId = serverPlayer.m_20148_();
            boolean insidePortal = isInsidePortalVolume(serverPlayer);
            // Once this tick's entry is handled, a player who has just stepped in is left out, so
            // they still count as new on a later tick.
            if (insidePortal && (!handled || playersInsidePortal.contains(playerId))) {
                currentInsidePlayers.add(playerId);
            }

            // Only react to players that have just stepped in, while no one was handled this tick.
            if (handled || !insidePortal || playersInsidePortal.contains(playerId)) {
                continue;
            }

            // Entries during the 20 opening ticks are ignored, yet the player was already added to
            // currentInsidePlayers above, so staying inside past tick 20 does not trigger; they
            // must step out and back in.
            if (this.f_19797_ < OPENING_TICKS) {
                continue;
            }

            // A player refused by canUse is likewise recorded as inside, so they are not re-tested
            // each tick while standing there.
            if (!canUse(serverPlayer)) {
                continue;
            }

            // A successful paired traversal handles this tick's entry. Otherwise an unpaired or
            // failed traversal falls through to the pocket toggle.
            if (this.linkedRift != null && RiftPairManager.traverse(serverPlayer, this)) {
                handled = true;
                continue;
            }

            // Read before toggling, since the toggle moves the player and their level afterwards
            // no longer tells where they came from.
            boolean leavingPocket = serverPlayer.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID);
            // The rift owner's pocket is targeted; a rift with no owner falls back to the entering
            // player's own UUID.
            if (PocketTeleporter.toggle(serverPlayer, owner().orElse(serverPlayer.m_20148_()))) {
                if (leavingPocket) {
                    RiftPairManager.onPocketExit(serverPlayer);
                }
                spawnClosingEcho(serverPlayer);
                serverLevel.m_5594_(null, m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.12F, 0.72F);
                // Permanent rifts stay open after use; others begin their 40-tick close.
                if (!isPermanent()) {
                    startClosing();
                }
            }
            // Reached whether or not the toggle succeeded, so at most one entering player is
            // handled per tick. The scan goes on, so the players still standing inside stay seen.
            handled = true;
        }
        // Together these two calls make the set equal to this tick's occupants, so anyone who left
        // is forgotten and counts as new on return.
        playersInsidePortal.retainAll(currentInsidePlayers);
        playersInsidePortal.addAll(currentInsidePlayers);
    }

    private void tickPersonalRift(ServerLevel serverLevel) {
        if (this.f_19797_ % 2 == 0 && !isClosing()) {
            serverLevel.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_() + 0.08D, this.m_20189_(),
                    4, 0.72D, 0.06D, 0.72D, 0.025D);
        }

        // A missing owner, or one not found by UUID on the server, yields null and takes the
        // abandon path below.
        ServerPlayer player = owner == null ? null : serverLevel.m_7654_().m_6846_().m_11259_(owner);
        // Abandoned when the owner is absent, in another level, or m_20280_ exceeds 25.0; a
        // present owner's pending entry is cancelled on each such tick, and the rift closes only
        // after tick 59 (47 + 12).
        if (player == null || player.m_9236_() != serverLevel || player.m_20280_(this) > 25.0D) {
            if (player != null) {
                RiftPairManager.cancelPersonalPocketEntry(player, this);
            }
            if (this.f_19797_ > PERSONAL_TELEPORT_TICK + 12) {
                startClosing();
            }
            return;
        }

        if (this.f_19797_ >= PERSONAL_PULL_START_TICK && this.f_19797_ < PERSONAL_TELEPORT_TICK) {
            // Progress runs from 1/22 at tick 25 to 22/22 = 1.0 at tick 46, so the pull completes
            // just before the teleport tick.
            float progress = (this.f_19797_ - PERSONAL_PULL_START_TICK + 1) / (float) PERSONAL_PULL_TICKS;
            // A refused pull step ends the rift early.
            if (!RiftPairManager.pullPersonalPocketEntry(player, this, progress)) {
                startClosing();
                return;
            }
        }

        // Closing follows the teleport whether or not finishing succeeded; only the sound depends
        // on success.
        if (this.f_19797_ == PERSONAL_TELEPORT_TICK) {
            if (RiftPairManager.finishPersonalPocketEntry(player, this)) {
                serverLevel.m_5594_(null, m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.13F, 0.62F);
            }
            startClosing();
        }
    }

    private void tickActiveEffects(ServerLevel serverLevel) {
        if (isPermanent()) {
            // Permanent rifts use a fixed sparse emission: one particle every 40 ticks once
            // opening ends.
            if (this.f_19797_ >= OPENING_TICKS && this.f_19797_ % 40 == 0) {
                serverLevel.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_() + 1.35D, this.m_20189_(),
                        1, 0.42D, 0.88D, 0.42D, 0.006D);
            }
            tickAmbientSound(serverLevel);
            return;
        }

        // Less stable rifts emit particles more often and in larger bursts.
        float instability = instability();
        // e.g. instability 0.8 gives a burst every 4 ticks of 1 + round(1.6) = 3 particles; 0.5
        // gives every 6 ticks with 2; 0.1 gives every 10 ticks with 1.
        int interval = instability >= 0.75F ? 4 : instability >= 0.30F ? 6 : 10;
        if (this.f_19797_ >= OPENING_TICKS && this.f_19797_ % interval == 0) {
            int count = 1 + Math.round(instability * 2.0F);
            serverLevel.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_() + 1.35D, this.m_20189_(),
                    count, 0.58D + instability * 0.25D, 1.20D, 0.58D + instability * 0.25D, 0.010D + instability * 0.018D);
        }
        tickAmbientSound(serverLevel);
    }

    private void tickAmbientSound(ServerLevel serverLevel) {
        if (this.nextAmbientTick < 0) {
            // The first call only schedules: the delay is 20 times a base plus a random term, so
            // no sound plays on the rift's early active ticks.
            this.nextAmbientTick = this.f_19797_ + 20 * (45 + this.f_19796_.m_188503_(120));
        } else if (this.f_19797_ >= this.nextAmbientTick) {
            // The sound is skipped, but the next one is scheduled anyway, when m_45930_ finds
            // nothing within 16.0 of the rift.
            if (serverLevel.m_45930_(this, 16.0D) != null) {
                serverLevel.m_5594_(null, m_20183_(), SoundEvents.f_12286_, SoundSource.AMBIENT,
                        0.045F, 0.44F + this.f_19796_.m_188501_() * 0.12F);
            }
            this.nextAmbientTick = this.f_19797_ + 20 * (60 + this.f_19796_.m_188503_(150));
        }
    }

    private void tickResidue(ServerLevel serverLevel) {
        // Age counts from the tick residue began; once it reaches 30, m_146870_ is called and the
        // handler stops.
        int age = this.f_19797_ - this.f_19804_.m_135370_(RESIDUE_START);
        if (age >= RESIDUE_TICKS) {
            this.m_146870_();
            return;
        }

        // Particles on every third tick, three per burst for the first 10 ticks then one, with
        // personal rifts using a low flat spread near their base.
        if (age % 3 == 0) {
            int count = age < 10 ? 3 : 1;
            serverLevel.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_() + (isPersonal() ? 0.08D : 1.20D), this.m_20189_(),
                    count, isPersonal() ? 0.65D : 0.55D, isPersonal() ? 0.04D : 1.0D, isPersonal() ? 0.65D : 0.55D, 0.008D);
        }
    }

    public float openProgress(float partialTick) {
        // e.g. tick 10 with partialTick 0.5 gives 10.5 / 20 = 0.525; from tick 20 on it stays 1.0
        // until closing replaces it.
        float progress = Math.min((this.f_19797_ + partialTick) / OPENING_TICKS, 1.0F);
        if (isClosing()) {
            // Closing overrides opening: with closing started at tick 100, tick 110 gives
            // closingProgress 0.25 and openProgress 0.75.
            progress = 1.0F - closingProgress(partialTick);
        }
        return progress;
    }

    public float closingProgress(float partialTick) {
        if (!isClosing()) {
            return 0.0F;
        }
        return Mth.m_14036_((this.f_19797_ + partialTick - getCloseStart()) / CLOSING_TICKS, 0.0F, 1.0F);
    }

    public boolean isClosing() {
        return this.f_19804_.m_135370_(CLOSING);
    }

    public boolean isResidue() {
        return this.f_19804_.m_135370_(RESIDUE);
    }

    public int getCloseStart() {
        return this.f_19804_.m_135370_(CLOSE_START);
    }

    public void startClosing() {
        // No-op for permanent rifts, and repeat calls while closing keep the original CLOSE_START
        // so the countdown is not restarted.
        if (isPermanent()) {
            return;
        }
        if (isClosing()) {
            return;
        }
        this.f_19804_.m_135381_(CLOSING, true);
        this.f_19804_.m_135381_(CLOSE_START, this.f_19797_);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_5594_(null, m_20183_(), SoundEvents.f_12376_, SoundSource.BLOCKS, 0.10F, 0.52F);
        }
    }

    public boolean isPermanent() {
        return permanent;
    }

    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
        // Making a rift permanent cancels a close already underway; residue, once set, is left
        // untouched.
        if (permanent && isClosing()) {
            this.f_19804_.m_135381_(CLOSING, false);
            this.f_19804_.m_135381_(CLOSE_START, 0);
        }
    }

    /**
     * Spawns an already-closing rift behind the player at their new location.
     */
    public static void spawnClosingEcho(ServerPlayer player) {
        ServerLevel destination = player.m_284548_();
        // Forward is the horizontal unit vector for the player's yaw with pitch 0; the echo sits
        // 1.55 blocks behind along it.
        Vec3 forward = Vec3.m_82498_(0.0F, player.m_146908_()).m_82541_();
        Vec3 position = player.m_20182_().m_82546_(forward.m_82490_(1.55D));
        RiftEntity echo = new RiftEntity(ModRegistries.RIFT.get(), destination);
        // Turned 180 degrees from the player's yaw so it faces them.
        echo.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, player.m_146908_() + 180.0F, 0.0F);
        echo.setOwner(player.m_20148_());
        // Called before the echo is added, so it is closing from its first tick: 40 ticks of
        // closing, then 30 of residue.
        echo.startClosing();
        destination.m_7967_(echo);
    }

    // Tests the player's offset in the rift's own frame: depth along its facing, lateral across it.
    private boolean isInsidePortalVolume(ServerPlayer player) {
        Vec3 normal = Vec3.m_82498_(0.0F, this.m_146908_()).m_82541_();
        // right is the normal rotated a quarter turn in the horizontal plane, giving the lateral
        // axis.
        Vec3 right = new Vec3(-normal.f_82481_, 0.0D, normal.f_82479_);
        Vec3 relative = player.m_20182_().m_82546_(this.m_20182_());
        double depth = relative.m_82526_(normal);
        double lateral = relative.m_82526_(right);
        double vertical = player.m_20186_() - this.m_20186_();
        // Depth tolerance is wider inside PocketDimensionMod.THE_VOID, 1.05 versus 0.65; e.g. a
        // player 0.8 in front, 0.3 to the side and level with the rift counts as inside only
        // there.
        double maxDepth = this.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID) ? 1.05D : 0.65D;
        return Math.abs(depth) <= maxDepth && Math.abs(lateral) <= 0.95D && vertical >= -0.10D && vertical <= 2.95D;
    }

    private boolean canUse(ServerPlayer player) {
        // Non-personal rifts admit anyone; personal ones only their owner, and nobody when owner
        // is null.
        return !isPersonal() || owner != null && owner.equals(player.m_20148_());
    }

    @Override
    protected void m_8097_() {
        // Defaults: not closing, not residue, not personal, instability 0.
        this.f_19804_.m_135372_(CLOSING, false);
        this.f_19804_.m_135372_(CLOSE_START, 0);
        this.f_19804_.m_135372_(RESIDUE, false);
        this.f_19804_.m_135372_(RESIDUE_START, 0);
        this.f_19804_.m_135372_(PERSONAL, false);
        this.f_19804_.m_135372_(INSTABILITY, 0.0F);
    }

    /**
     * Reports the id each synced accessor was assigned, as comma-separated key=value pairs.
     */
    public static String syncedDataLayout() {
        return "closing=" + CLOSING.m_135015_() + ",close_start=" + CLOSE_START.m_135015_()
                + ",residue=" + RESIDUE.m_135015_() + ",residue_start=" + RESIDUE_START.m_135015_()
                + ",personal=" + PERSONAL.m_135015_() + ",instability=" + INSTABILITY.m_135015_();
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // Absent UUID keys leave the fields as they were.
        if (tag.m_128403_("owner")) {
            owner = tag.m_128342_("owner");
        }
        if (tag.m_128403_("linkedRift")) {
            linkedRift = tag.m_128342_("linkedRift");
        }
        this.permanent = tag.m_128471_("permanent");
        // A permanent rift is never restored as closing, matching setPermanent.
        this.f_19804_.m_135381_(CLOSING, !permanent && tag.m_128471_("closing"));
        // Saved start ticks are offsets; adding the current counter rebases them, e.g. a saved -20
        // with counter 0 gives -20, so the close age resumes at 20.
        this.f_19804_.m_135381_(CLOSE_START, tag.m_128451_("closeStart") + this.f_19797_);
        this.f_19804_.m_135381_(RESIDUE, tag.m_128471_("residue"));
        this.f_19804_.m_135381_(RESIDUE_START, tag.m_128451_("residueStart") + this.f_19797_);
        this.f_19804_.m_135381_(PERSONAL, tag.m_128471_("personal"));
        this.f_19804_.m_135381_(INSTABILITY, tag.m_128457_("instability"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // UUIDs are written only when present, which the key checks on load expect.
        Optional.ofNullable(owner).ifPresent(uuid -> tag.m_128362_("owner", uuid));
        Optional.ofNullable(linkedRift).ifPresent(uuid -> tag.m_128362_("linkedRift", uuid));
        tag.m_128379_("closing", isClosing());
        // Both start ticks are kept relative to the tick counter, which restarts when the rift loads.
        tag.m_128405_("closeStart", getCloseStart() - this.f_19797_);
        tag.m_128379_("permanent", isPermanent());
        tag.m_128379_("residue", isResidue());
        tag.m_128405_("residueStart", this.f_19804_.m_135370_(RESIDUE_START) - this.f_19797_);
        tag.m_128379_("personal", isPersonal());
        tag.m_128350_("instability", instability());
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        // Permanence is a plain field rather than synced data, so it is sent once in the spawn
        // payload; readSpawnData must read the same single boolean.
        buffer.writeBoolean(permanent);
    }

    @Override
    public void readSpawnData(FriendlyByteBuf additionalData) {
        permanent = additionalData.readBoolean();
    }
}
