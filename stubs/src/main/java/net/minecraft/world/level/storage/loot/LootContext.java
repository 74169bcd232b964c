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

    /** hasParam. */
    public boolean m_78936_(LootContextParam<?> param) {
        return params.m_287228_(param);
    }

    /** getParam: throws when absent. */
    public <T> T m_165124_(LootContextParam<T> param) {
        return params.m_287261_(param);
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

    /** getLuck. */
    public float m_78945_() {
        return params.m_287214_();
    }

    /** getLevel. */
    public ServerLevel m_78952_() {
        return params.m_287258_();
    }

    /** Forge's getQueriedLootTableId. */
    public ResourceLocation getQueriedLootTableId() {
        return queriedLootTableId;
    }
}
