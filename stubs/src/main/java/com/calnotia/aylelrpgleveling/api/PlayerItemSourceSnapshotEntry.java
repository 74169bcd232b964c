// Stand-in for the Leveling mod's snapshot entry: one stack found in one slot of a player item source.
package com.calnotia.aylelrpgleveling.api;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public record PlayerItemSourceSnapshotEntry(String sourceId, Component sourceLabel, int slot,
                                            ItemStack stack, boolean isInInventory) {
}
