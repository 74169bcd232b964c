// Stand-in for the Leveling mod's player item source: a slotted store of a player's items (inventory, bank...).
package com.calnotia.aylelrpgleveling.api;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public interface IPlayerItemSource {
    String getId();

    Component getLabel();

    int getSlotCount();

    ItemStack getItem(int slot);

    /** Writes the slot; false when the slot does not exist. */
    boolean setItem(int slot, ItemStack stack);

    /** Removes up to count items from the slot and returns them. */
    ItemStack removeItem(int slot, int count);

    default boolean isInventory() { return false; }
}
