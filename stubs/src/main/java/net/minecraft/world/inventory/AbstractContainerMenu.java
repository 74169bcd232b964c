// Stand-in for Minecraft's AbstractContainerMenu: an open menu with its type and container id.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    @Nullable
    private final MenuType<?> menuType;
    public final int f_38840_;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    /** getType. */
    public MenuType<?> m_6772_() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    /** stillValid. */
    public abstract boolean m_6875_(Player player);

    /** quickMoveStack (shift-click). */
    public abstract ItemStack m_7648_(Player player, int index);

    /** removed: the menu is closed. */
    public void m_6877_(Player player) {
    }

    /** sendAllDataToRemote: the client shares this menu's objects, nothing to send. */
    public void m_182423_() {
    }

}
