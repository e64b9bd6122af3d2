// Stand-in for Minecraft's Player: only the members this mod and its example call.
package net.minecraft.world.entity.player;

import java.util.Optional;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import top.theillusivec4.curios.api.CuriosApi;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = BuiltInRegistries.f_256780_.register(new ResourceLocation("player"),
            EntityType.Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("player"));
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    /**
     * This menu lets every player use it and its shift-click moves nothing, where Minecraft's
     * inventory menu moves stacks between slots.
     */
    public final AbstractContainerMenu f_36095_ = new AbstractContainerMenu(null, 0) {
        @Override
        public boolean m_6875_(Player player) {
            return true;
        }

        @Override
        public ItemStack m_7648_(Player player, int index) {
            return ItemStack.f_41583_;
        }
    };
    public AbstractContainerMenu f_36096_ = f_36095_;

    protected Player(Level level, GameProfile profile) {
        super(TYPE, level);
        this.profile = profile;
        m_20084_(profile.getId());
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        cooldowns.tick();
    }

    public GameProfile m_36316_() {
        return profile;
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public ItemCooldowns m_36335_() {
        return cooldowns;
    }

    @Override
    public ItemStack m_21205_() {
        return inventory.m_36056_();
    }

    @Override
    public ItemStack m_21206_() {
        return inventory.f_35976_.get(0);
    }

    /**
     * Fixed false here; Minecraft reads the player's game mode.
     */
    public boolean m_5833_() {
        return false;
    }

    public void m_6915_() {
        f_36096_ = f_36095_;
    }

    /** A respawn point is usable when it stands on solid ground with room for the player above. */
    public static Optional<Vec3> m_36130_(ServerLevel level, BlockPos pos, float angle, boolean forced, boolean keepAlive) {
        boolean room = !level.m_8055_(pos).m_60734_().hasCollision() && !level.m_8055_(pos.m_7494_()).m_60734_().hasCollision();
        boolean ground = level.m_8055_(pos.m_7495_()).m_60734_().hasCollision();
        return room && ground ? Optional.of(new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D)) : Optional.empty();
    }

    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Inventory", inventory.save());
        // Curios are written into the player tag here; in the game the Curios mod saves its
        // inventory through Forge capabilities, not Player.
        tag.m_128365_("Curios", CuriosApi.getCuriosInventory(this).resolve().orElseThrow().save());
        return super.m_20240_(tag);
    }

    @Override
    public void m_20258_(CompoundTag tag) {
        super.m_20258_(tag);
        inventory.load(tag.m_128437_("Inventory", 10));
        CuriosApi.getCuriosInventory(this).resolve().orElseThrow().load(tag.m_128437_("Curios", 10));
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    public enum BedSleepingProblem {
        NOT_POSSIBLE_HERE
    }
}
