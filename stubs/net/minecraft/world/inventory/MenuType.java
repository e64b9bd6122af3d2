// Stand-in for Minecraft's MenuType: a registered kind of menu; the client shares the server's menu, so the factory is not kept.
package net.minecraft.world.inventory;

import net.minecraftforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    public MenuType(IContainerFactory<T> factory) {
    }
}
