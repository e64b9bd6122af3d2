package com.cyrabex.pocketdimension.menu;

import com.cyrabex.pocketdimension.registry.ModRegistries;
import com.cyrabex.pocketdimension.server.RiftLocationManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class VoidDaggerMenu extends AbstractContainerMenu
{
    public VoidDaggerMenu(int containerId, Inventory inventory)
    {
        super(ModRegistries.RIFT_TABLET_MENU.get(), containerId);
    }

    @Override
    public boolean m_6875_(Player player)
    {
        // A ServerPlayer keeps the menu while a RIFT_TABLET is held in either hand, sits anywhere
        // in the inventory or is equipped in the tablet slot. Any other Player always passes.
        if (player instanceof ServerPlayer serverPlayer)
            return serverPlayer.m_21205_().m_150930_(ModRegistries.RIFT_TABLET.get())
                || serverPlayer.m_21206_().m_150930_(ModRegistries.RIFT_TABLET.get())
                || serverPlayer.m_150109_().m_36063_(ModRegistries.RIFT_TABLET.get().m_7968_())
                || RiftLocationManager.hasEquippedTablet(serverPlayer);
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index)
    {
        // Every index gets the same constant, since the menu adds no slots of its own.
        return ItemStack.f_41583_;
    }
}
