// Stand-in for Minecraft's Mob: a living entity that can be leashed.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private Entity leashHolder;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public Entity m_21524_() {
        return leashHolder;
    }

    /**
     * The broadcast flag is ignored here, unlike Minecraft.
     */
    public void m_21463_(Entity holder, boolean broadcast) {
        leashHolder = holder;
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
}
