// Stand-in part of the Leveling mod: the shared drop pool mobs roll on death, filled by other mods' registrars.
package com.calnotia.aylelrpgleveling.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.DoubleSupplier;
import java.util.function.Supplier;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class DropPool {

    public record Entry(Item item, Supplier<ItemStack> factory) {}

    public static final List<Entry> ENTRIES = new CopyOnWriteArrayList<>();
    public static final Map<Item, Supplier<ItemStack>> FACTORIES = new ConcurrentHashMap<>();
    public static final Map<Item, DoubleSupplier> WEIGHT_FACTORS = new ConcurrentHashMap<>();
    /** Chance that a normal-rank mob killed by a player drops one pool item. */
    public static volatile double baseChance = 0.05;

    public static boolean register(Item item, Supplier<ItemStack> factory) {
        if (item == null) return false;
        ENTRIES.removeIf(e -> e.item() == item);
        ENTRIES.add(new Entry(item, factory));
        return true;
    }

    public static double weight(Item item) {
        DoubleSupplier f = WEIGHT_FACTORS.get(item);
        double w = f == null ? 1.0 : f.getAsDouble();
        return Double.isNaN(w) || w < 0 ? 0.0 : w;
    }

    public static ItemStack create(Entry e) {
        Supplier<ItemStack> factory = e.factory() != null ? e.factory() : FACTORIES.get(e.item());
        ItemStack stack = factory != null ? factory.get() : new ItemStack(e.item());
        return stack == null ? ItemStack.f_41583_ : stack;
    }

    /** Rolls the pool once: empty, or one item picked by weight. */
    public static ItemStack roll(RandomSource random, double chance) {
        if (ENTRIES.isEmpty() || random.m_188500_() >= chance) return ItemStack.f_41583_;
        List<Entry> entries = new ArrayList<>(ENTRIES);
        double total = 0;
        for (Entry e : entries) total += weight(e.item());
        if (total <= 0) return ItemStack.f_41583_;
        double pick = random.m_188500_() * total;
        for (Entry e : entries) {
            pick -= weight(e.item());
            if (pick < 0) return create(e);
        }
        return ItemStack.f_41583_;
    }

    private DropPool() {}
}
