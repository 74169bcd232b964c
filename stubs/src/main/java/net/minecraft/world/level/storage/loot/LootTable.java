// Stand-in for Minecraft's LootTable: pools of weighted item entries; a roll builds a LootContext, draws the pools and hands the loot to Forge's global loot modifiers.
package net.minecraft.world.level.storage.loot;

import java.util.List;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeHooks;

public class LootTable {
    /** The table that gives nothing. */
    public static final LootTable EMPTY = new LootTable(new ResourceLocation("minecraft", "empty"), List.of());

    /** A pool: drawn between minRolls and maxRolls times (inclusive); each draw picks one entry by weight. */
    public record Pool(int minRolls, int maxRolls, List<Entry> entries) {
    }

    /** An entry: an item, its weight in the pool and its count range (inclusive). */
    public record Entry(Item item, int weight, int minCount, int maxCount) {
    }

    private final ResourceLocation id;
    private final List<Pool> pools;

    public LootTable(ResourceLocation id, List<Pool> pools) {
        this.id = id;
        this.pools = pools;
    }

    /** Forge's getLootTableId. */
    public ResourceLocation getLootTableId() {
        return id;
    }

    /** getRandomItems(params, seed): the drawn stacks, then every global loot modifier over them. */
    public ObjectArrayList<ItemStack> getRandomItems(LootParams params, long seed) {
        RandomSource random = seed == 0L ? params.m_287258_().m_213780_() : RandomSource.m_216335_(seed);
        LootContext context = new LootContext(params, random, id);
        ObjectArrayList<ItemStack> loot = new ObjectArrayList<>();
        for (Pool pool : pools) {
            int totalWeight = 0;
            for (Entry entry : pool.entries()) totalWeight += entry.weight();
            if (totalWeight <= 0) continue;
            int rolls = between(random, pool.minRolls(), pool.maxRolls());
            for (int r = 0; r < rolls; r++) {
                int pick = random.m_188503_(totalWeight);
                for (Entry entry : pool.entries()) {
                    pick -= entry.weight();
                    if (pick < 0) {
                        loot.add(new ItemStack(entry.item(), between(random, entry.minCount(), entry.maxCount())));
                        break;
                    }
                }
            }
        }
        return ForgeHooks.modifyLoot(id, loot, context);
    }

    private static int between(RandomSource random, int min, int max) {
        return max <= min ? min : min + random.m_188503_(max - min + 1);
    }
}
