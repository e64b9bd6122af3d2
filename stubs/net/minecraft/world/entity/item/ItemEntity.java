// Stand-in for Minecraft's ItemEntity: a dropped stack that falls, ages and calls the item's Forge hooks.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    public static final EntityType<ItemEntity> TYPE = BuiltInRegistries.f_256780_.register(new ResourceLocation("item"),
            EntityType.Builder.<ItemEntity>m_20704_((type, level) -> new ItemEntity(level, 0, 0, 0, ItemStack.f_41583_), MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F).m_20712_("item"));
    private ItemStack stack;
    private UUID thrower;
    private int age;
    private boolean unlimitedLifetime;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(TYPE, level);
        this.stack = stack;
        m_6034_(x, y, z);
    }

    public void m_32052_(UUID thrower) {
        this.thrower = thrower;
    }

    public Entity m_19749_() {
        return thrower != null && m_9236_() instanceof ServerLevel level ? level.m_7654_().findEntity(thrower) : null;
    }

    public void m_32061_() {
    }

    public void m_149678_() {
        unlimitedLifetime = true;
    }

    /** Fire, explosions and the like destroy a dropped stack, unless its item says the source cannot. */
    public boolean hurt(DamageSource source, float amount) {
        if (!stack.m_41720_().m_41386_(source)) {
            return false;
        }
        // Any damage removes the stack here; Minecraft gives a dropped item a small health pool
        // that damage must use up first.
        m_146870_();
        return true;
    }

    @Override
    public void m_8119_() {
        if (stack.m_41720_().onEntityItemUpdate(stack, this)) {
            return;
        }
        super.m_8119_();
        age++;
        if (!unlimitedLifetime && age >= stack.m_41720_().getEntityLifespan(stack, m_9236_())) {
            m_146870_();
        }
        if (m_20186_() < m_9236_().m_141937_() - 64) {
            m_146870_();
        }
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        stack = ItemStack.m_41712_(tag.m_128469_("Item"));
        age = tag.m_128451_("ItemAge");
        if (tag.m_128403_("Thrower")) {
            thrower = tag.m_128342_("Thrower");
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128365_("Item", stack.m_41739_(new CompoundTag()));
        tag.m_128405_("ItemAge", age);
        if (thrower != null) {
            tag.m_128362_("Thrower", thrower);
        }
    }
}
