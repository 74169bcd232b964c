// Stand-in for Minecraft's ContainerScreen: the chest screen; draws the chest's stacks in their 9x3 slots, and a click on a filled slot takes its stack on the server (as shift-click does).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

/**
 * Height fits three rows (114 + 3 × 18 = 168) whatever the menu's size, and any mouse button
 * quick-moves a clicked stack to the server.
 */
public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    private static final int SLOT = 18;

    public ContainerScreen(ChestMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97727_ = 114 + 3 * SLOT;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        for (int i = 0; i < f_97732_.chestSlots().size(); i++) {
            graphics.m_280480_(f_97732_.chestSlots().get(i), slotX(i), slotY(i));
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (int i = 0; i < f_97732_.chestSlots().size(); i++) {
            if (mouseX >= slotX(i) && mouseX < slotX(i) + 16 && mouseY >= slotY(i) && mouseY < slotY(i) + 16) {
                if (f_97732_.chestSlots().get(i).m_41619_()) return false;
                f_96541_.f_91074_.quickMoveOnServer(f_97732_.f_38840_, i);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private int slotX(int i) {
        return f_97735_ + 8 + (i % 9) * SLOT;
    }

    private int slotY(int i) {
        return f_97736_ + 18 + (i / 9) * SLOT;
    }
}
