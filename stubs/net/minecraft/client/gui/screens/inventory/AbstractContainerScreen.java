// Stand-in for Minecraft's AbstractContainerScreen: centres the image on init, draws its background on render, never pauses, closes its menu.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.IntegratedClient;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int f_97726_;
    protected int f_97727_;
    protected int f_97729_;
    protected int f_97731_;
    protected int f_97735_;
    protected int f_97736_;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
    }

    @Override
    protected void m_7856_() {
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
    }

    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    @Override
    public boolean m_7043_() {
        return false;
    }

    /** Closing the screen closes the menu on the server too, as the game's close packet does. */
    @Override
    public void m_7379_() {
        super.m_7379_();
        IntegratedClient.closeContainer();
    }
}
