// Stand-in for Minecraft's Inventory: 36 main slots and an offhand slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
    public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
    public int f_35977_;

    public ItemStack m_36056_() {
        return f_35974_.get(f_35977_);
    }

    /** Puts the stack in the selected slot if empty, else the first empty slot; the stack is emptied when it fits. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        // Unlike Minecraft, the stack is never merged into one of the same item already held.
        int slot = m_36056_().m_41619_() ? f_35977_ : f_35974_.indexOf(ItemStack.f_41583_);
        if (slot < 0) {
            return false;
        }
        f_35974_.set(slot, stack.m_41777_());
        stack.m_41764_(0);
        return true;
    }

    public boolean m_36063_(ItemStack stack) {
        for (ItemStack item : f_35974_) {
            if (!item.m_41619_() && item.m_41720_() == stack.m_41720_()) {
                return true;
            }
        }
        return !f_35976_.get(0).m_41619_() && f_35976_.get(0).m_41720_() == stack.m_41720_();
    }

    /**
     * Only main slots are saved, and Slot is an int; Minecraft also saves armor and offhand and
     * writes Slot as a byte.
     */
    ListTag save() {
        ListTag list = new ListTag();
        for (int slot = 0; slot < f_35974_.size(); slot++) {
            if (!f_35974_.get(slot).m_41619_()) {
                CompoundTag tag = f_35974_.get(slot).m_41739_(new CompoundTag());
                tag.m_128405_("Slot", slot);
                list.add(tag);
            }
        }
        return list;
    }

    void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            f_35974_.set(tag.m_128451_("Slot"), ItemStack.m_41712_(tag));
        }
    }
}
