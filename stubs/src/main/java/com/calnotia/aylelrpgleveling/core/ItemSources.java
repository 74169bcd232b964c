// Stand-in part of the Leveling mod: a player's item sources (the inventory and a Leveling bank), filters and snapshots.
package com.calnotia.aylelrpgleveling.core;

import com.calnotia.aylelrpgleveling.api.IPlayerItemSource;
import com.calnotia.aylelrpgleveling.api.PlayerItemSourceSnapshotEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ItemSources {

    public static final String INVENTORY_ID = "aylelrpgleveling:inventory";
    public static final String BANK_ID = "aylelrpgleveling:bank";
    public static final int BANK_SIZE = 27;

    public static final Map<String, Predicate<ItemStack>> FILTERS = new ConcurrentHashMap<>();
    private static final Map<UUID, ItemStack[]> BANKS = new ConcurrentHashMap<>();

    /** The player's inventory as a source. */
    public static IPlayerItemSource inventory(Player player) {
        Inventory inv = player.m_150109_();
        return new IPlayerItemSource() {
            @Override public String getId() { return INVENTORY_ID; }
            @Override public Component getLabel() { return Component.m_237115_("aylelrpgleveling.source.inventory"); }
            @Override public int getSlotCount() { return inv.f_35974_.size(); }
            @Override public ItemStack getItem(int slot) {
                return slot < 0 || slot >= getSlotCount() ? ItemStack.f_41583_ : inv.f_35974_.get(slot);
            }
            @Override public boolean setItem(int slot, ItemStack stack) {
                if (slot < 0 || slot >= getSlotCount()) return false;
                inv.f_35974_.set(slot, stack == null ? ItemStack.f_41583_ : stack);
                return true;
            }
            @Override public ItemStack removeItem(int slot, int count) {
                return take(this, slot, count);
            }
            @Override public boolean isInventory() { return true; }
        };
    }

    /** The player's Leveling bank: 27 slots kept in memory for the run. */
    public static ItemStack[] bankSlots(UUID player) {
        return BANKS.computeIfAbsent(player, p -> {
            ItemStack[] slots = new ItemStack[BANK_SIZE];
            java.util.Arrays.fill(slots, ItemStack.f_41583_);
            return slots;
        });
    }

    public static IPlayerItemSource bank(Player player) {
        ItemStack[] slots = bankSlots(player.m_20148_());
        return new IPlayerItemSource() {
            @Override public String getId() { return BANK_ID; }
            @Override public Component getLabel() { return Component.m_237115_("aylelrpgleveling.source.bank"); }
            @Override public int getSlotCount() { return slots.length; }
            @Override public ItemStack getItem(int slot) {
                return slot < 0 || slot >= slots.length ? ItemStack.f_41583_ : slots[slot];
            }
            @Override public boolean setItem(int slot, ItemStack stack) {
                if (slot < 0 || slot >= slots.length) return false;
                slots[slot] = stack == null ? ItemStack.f_41583_ : stack;
                return true;
            }
            @Override public ItemStack removeItem(int slot, int count) {
                return take(this, slot, count);
            }
        };
    }

    /** Splits up to count items off a slot: the rest stays in the slot. */
    private static ItemStack take(IPlayerItemSource source, int slot, int count) {
        ItemStack in = source.getItem(slot);
        if (in.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack out = in.m_41620_(count);
        if (in.m_41619_()) source.setItem(slot, ItemStack.f_41583_);
        return out;
    }

    public static List<IPlayerItemSource> sources(Player player, boolean includeInventory) {
        List<IPlayerItemSource> out = new ArrayList<>();
        if (includeInventory) out.add(inventory(player));
        out.add(bank(player));
        return out;
    }

    public static IPlayerItemSource find(Player player, String id, boolean includeInventory) {
        for (IPlayerItemSource s : sources(player, includeInventory)) {
            if (s.getId().equals(id)) return s;
        }
        return null;
    }

    public static List<PlayerItemSourceSnapshotEntry> snapshot(Player player, Predicate<ItemStack> filter) {
        List<PlayerItemSourceSnapshotEntry> out = new ArrayList<>();
        for (IPlayerItemSource source : sources(player, true)) {
            for (int slot = 0; slot < source.getSlotCount(); slot++) {
                ItemStack stack = source.getItem(slot);
                if (stack.m_41619_() || (filter != null && !filter.test(stack))) continue;
                out.add(new PlayerItemSourceSnapshotEntry(source.getId(), source.getLabel(), slot,
                        stack.m_41777_(), source.isInventory()));
            }
        }
        return out;
    }

    private ItemSources() {}
}
