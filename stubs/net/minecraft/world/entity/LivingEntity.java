// Stand-in for Minecraft's LivingEntity: only the members this mod and its example call.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private float health;
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        health = m_21233_();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19802_ > 0) {
            f_19802_--;
        }
        effects.values().removeIf(effect -> !effect.tick());
    }

    /** Attack and death as the game posts them; returns what happened, for the host to print. */
    public String hurt(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source))) {
            return "attack cancelled";
        }
        // Damage comes straight off health here, without Minecraft's armor, invulnerability time
        // or other reductions.
        m_21153_(health - amount);
        if (health > 0.0F) {
            return "took " + amount + " damage, health " + health;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return "death denied, health " + health;
        }
        return "died";
    }

    public float m_21223_() {
        return health;
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public float m_21233_() {
        // Fixed at 20 here, where Minecraft reads the max-health attribute.
        return 20.0F;
    }

    public boolean m_7292_(MobEffectInstance effect) {
        // An existing instance of the same effect is replaced outright; Minecraft merges the two
        // and keeps the stronger or longer one.
        effects.put(effect.m_19544_(), effect);
        return true;
    }

    public java.util.Collection<MobEffectInstance> m_21220_() {
        return effects.values();
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        return effects.remove(effect) != null;
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_();
    }

    public ItemStack m_21205_() {
        return ItemStack.f_41583_;
    }

    public ItemStack m_21206_() {
        return ItemStack.f_41583_;
    }

    public void m_21011_(InteractionHand hand, boolean updateSelf) {
    }

    public boolean m_5803_() {
        return false;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0.0F;
    }

    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        return super.m_20240_(tag);
    }

    @Override
    public void m_20258_(CompoundTag tag) {
        super.m_20258_(tag);
        if (tag.m_128441_("Health")) {
            health = tag.m_128457_("Health");
        }
    }
}
