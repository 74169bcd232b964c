// Stand-in for Minecraft's ChestMenu: the menu over a chest's 27 slots; shift-clicking a chest slot moves its stack into the player's inventory.
package net.minecraft.world.inventory;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Inventory playerInventory;
    private final List<ItemStack> slots;
    private final Predicate<Player> stillValid;

    public ChestMenu(int containerId, Inventory playerInventory, List<ItemStack> slots, Predicate<Player> stillValid) {
        super(MenuType.f_39957_, containerId);
        this.playerInventory = playerInventory;
        this.slots = slots;
        this.stillValid = stillValid;
    }

    /** Internal: the chest's slots. */
    public List<ItemStack> chestSlots() {
        return slots;
    }

    @Override
    public boolean m_6875_(Player player) {
        return stillValid.test(player);
    }

    /** quickMoveStack: a chest slot's stack goes into the player's inventory as far as it fits. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        if (index < 0 || index >= slots.size() || slots.get(index).m_41619_()) return ItemStack.f_41583_;
        ItemStack stack = slots.get(index);
        ItemStack moved = stack.m_41777_();
        playerInventory.m_36054_(stack);
        if (stack.m_41619_()) slots.set(index, ItemStack.f_41583_);
        return moved;
    }
}
