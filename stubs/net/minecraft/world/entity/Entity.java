// Stand-in for Minecraft's Entity: only the members this mod and its example call.
package net.minecraft.world.entity;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps position, motion, flags and saved data in plain fields, and a tick here moves the entity
 * by simple gravity and landing, unlike Minecraft, whose base entity tick does not move it at all.
 */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final EntityType<?> type;
    private final int id = NEXT_ID.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private boolean removed;
    private boolean invulnerable;
    private Entity vehicle;
    private CompoundTag persistentData;
    protected final SynchedEntityData f_19804_ = new SynchedEntityData();
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    public int f_19797_;
    public boolean f_19794_;
    public float f_19789_;
    public boolean f_19864_;
    public int f_19802_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        m_8097_();
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    /** One tick of plain motion: falling under gravity unless noPhysics, stopping on solid ground. */
    public void m_8119_() {
        if (f_19794_) {
            m_6034_(x + deltaMovement.f_82479_, y + deltaMovement.f_82480_, z + deltaMovement.f_82481_);
            return;
        }
        double nextY = y + deltaMovement.f_82480_;
        BlockPos below = BlockPos.m_274561_(x, nextY - 1.0E-4D, z);
        if (deltaMovement.f_82480_ <= 0 && nextY - 1.0E-4D < below.m_123342_() + 1 && level.m_8055_(below).m_60734_().hasCollision()) {
            float fell = f_19789_;
            m_6034_(x + deltaMovement.f_82479_, below.m_123342_() + 1, z + deltaMovement.f_82481_);
            deltaMovement = new Vec3(0.0D, 0.0D, 0.0D);
            f_19789_ = 0.0F;
            onLanded(fell);
        } else {
            m_6034_(x + deltaMovement.f_82479_, nextY, z + deltaMovement.f_82481_);
            if (deltaMovement.f_82480_ < 0) {
                f_19789_ -= (float) deltaMovement.f_82480_;
            }
            deltaMovement = new Vec3(deltaMovement.f_82479_ * 0.91D, (deltaMovement.f_82480_ - 0.08D) * 0.98D, deltaMovement.f_82481_ * 0.91D);
        }
    }

    protected void onLanded(float fallDistance) {
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yaw) {
        yRot = yaw;
    }

    public void m_146926_(float pitch) {
        xRot = pitch;
    }

    public Vec3 m_20154_() {
        return Vec3.m_82498_(xRot, yRot);
    }

    /**
     * Only the coordinates change here; Minecraft's setPos also moves the stored bounding box,
     * while here m_20191_ builds the box from the position on each call.
     */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_146884_(Vec3 position) {
        m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        yRot = yaw;
        xRot = pitch;
    }

    public AABB m_20191_() {
        double half = type.width() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + type.height(), z + half);
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        deltaMovement = new Vec3(x, y, z);
    }

    public double m_20280_(Entity other) {
        return m_20182_().m_82557_(other.m_20182_());
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_213877_() {
        return removed;
    }

    public void m_146870_() {
        removed = true;
    }

    public boolean m_20147_() {
        return invulnerable;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public Entity m_20202_() {
        return vehicle;
    }

    public boolean m_20159_() {
        return vehicle != null;
    }

    public boolean m_6072_() {
        return true;
    }

    public void m_183634_() {
        f_19789_ = 0.0F;
    }

    public void m_20095_() {
    }

    public void m_146917_(int ticks) {
    }

    public SynchedEntityData m_20088_() {
        return f_19804_;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** Moves within the level, or into another one; the entity keeps its object here. */
    public boolean m_264318_(ServerLevel target, double x, double y, double z, Set<?> relative, float yaw, float pitch) {
        if (target != level) {
            ((ServerLevel) level).removeEntity(this);
            level = target;
            target.m_7967_(this);
        }
        m_7678_(x, y, z, yaw, pitch);
        return true;
    }

    /**
     * Position and rotation go under separate X, Y, Z, Yaw and Pitch keys rather than Minecraft's
     * Pos and Rotation lists, so tags do not carry over between this and the game.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128362_("UUID", uuid);
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128405_("Age", f_19797_);
        tag.m_128379_("NoPhysics", f_19794_);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128379_("Invulnerable", invulnerable);
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.m_6426_());
        }
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        uuid = tag.m_128342_("UUID");
        m_7678_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
        f_19797_ = tag.m_128451_("Age");
        f_19794_ = tag.m_128471_("NoPhysics");
        f_19789_ = tag.m_128457_("FallDistance");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128441_("ForgeData")) {
            persistentData = tag.m_128469_("ForgeData");
        }
        m_7378_(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + uuid + " @ " + String.format("%.2f, %.2f, %.2f", x, y, z) + "]";
    }
}
