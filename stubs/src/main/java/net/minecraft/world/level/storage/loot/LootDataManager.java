// Stand-in for Minecraft's LootDataManager: the loot tables the server knows; here the vanilla chest table the stand-in's world uses, written in code (no data pack is read).
package net.minecraft.world.level.storage.loot;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

public final class LootDataManager {
    /** The dungeon chest's table id (BuiltInLootTables.SIMPLE_DUNGEON). */
    public static final ResourceLocation SIMPLE_DUNGEON = new ResourceLocation("minecraft", "chests/simple_dungeon");

    private static final Map<ResourceLocation, LootTable> TABLES = Map.of(
            SIMPLE_DUNGEON, new LootTable(SIMPLE_DUNGEON, List.of(new LootTable.Pool(1, 3, List.of(
                    new LootTable.Entry(Items.f_42412_, 10, 1, 8),
                    new LootTable.Entry(Items.f_41980_, 10, 1, 8),
                    new LootTable.Entry(Items.f_42616_, 5, 1, 3),
                    new LootTable.Entry(Items.f_42411_, 2, 1, 1))))));

    /** getLootTable: the table with this id, or the empty table. */
    public static LootTable getLootTable(ResourceLocation id) {
        return TABLES.getOrDefault(id, LootTable.EMPTY);
    }

    private LootDataManager() {
    }
}
