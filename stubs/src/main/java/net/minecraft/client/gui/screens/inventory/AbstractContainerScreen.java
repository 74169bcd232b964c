// Stand-in for Minecraft's AbstractContainerScreen: a screen over a container menu, centred by its image size, closing the menu when it closes.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {

    protected int f_97726_ = 176;
    protected int f_97727_ = 166;
    protected int f_97731_;
    protected final T f_97732_;
    protected final Inventory playerInventory;
    protected int f_97735_;
    protected int f_97736_;

    public AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        super(title);
        this.f_97732_ = menu;
        this.playerInventory = playerInventory;
        this.f_97731_ = f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        this.f_97735_ = (this.f_96543_ - this.f_97726_) / 2;
        this.f_97736_ = (this.f_96544_ - this.f_97727_) / 2;
    }

    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY);

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        graphics.m_280614_(f_96547_, f_96539_, f_97735_ + 8, f_97736_ + 6, 0xFF404040, false);
        m_280072_(graphics, mouseX, mouseY);
    }

    /** Tooltip of the hovered slot: the stand-in draws no slots, so there is none. */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    protected void m_181908_() {
    }

    @Override
    public void tick() {
        m_181908_();
    }

    @Override
    public void m_7379_() {
        closeMenu();
        super.m_7379_();
    }

    @Override
    public void removed() {
        closeMenu();
    }

    /** The client player's open menu with this screen's container id closes, and the server's with it. */
    private void closeMenu() {
        Player player = f_96541_ == null ? null : f_96541_.f_91074_;
        if (player != null && player.f_36096_ != null && player.f_36096_ != player.f_36095_
                && player.f_36096_.f_38840_ == f_97732_.f_38840_) {
            player.m_6915_();
        }
    }
}
