// Stand-in for Minecraft's LootContext: the parameters, random source and table id of one loot roll.
package net.minecraft.world.level.storage.loot;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final LootParams params;
    private final RandomSource random;
    private final ResourceLocation queriedLootTableId;

    public LootContext(LootParams params, RandomSource random, ResourceLocation queriedLootTableId) {
        this.params = params;
        this.random = random;
        this.queriedLootTableId = queriedLootTableId;
    }

    /** getParamOrNull. */
    @Nullable
    public <T> T m_78953_(LootContextParam<T> param) {
        return params.m_287251_(param);
    }

    /** getRandom. */
    public RandomSource m_230907_() {
        return random;
    }

    /** getLevel. */
    public ServerLevel m_78952_() {
        return params.m_287258_();
    }

    /** Forge's getQueriedLootTableId. */
    public ResourceLocation getQueriedLootTableId() {
        // The id is returned as passed, null included, whereas Forge returns its
        // unknown-loot-table id when none is set.
        return queriedLootTableId;
    }
}
