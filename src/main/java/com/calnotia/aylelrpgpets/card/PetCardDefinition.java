/*
 * Holds one pet card's fixed description and derives per-tier values from it. The constructor
 * copies the description keys and the tier-1 stats, filtering and clamping the stats on the way
 * in. getBaseStats scales those tier-1 stats by the tier and memoizes each scaled map in a
 * concurrent cache. getMaxPetLevel instead reads the levels-per-tier setting from the config
 * loader on every call, so a config change shows up immediately.
 */
package com.calnotia.aylelrpgpets.card;

import com.calnotia.aylelrpgpets.api.card.IPetCard;
import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.config.PetLevelingConfigLoader;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * Implémentation canonique de {@link IPetCard}.
 * Immuable après construction.
 */
public class PetCardDefinition implements IPetCard {

    private final String cardId;
    private final EntityType<? extends LivingEntity> entityType;
    private final Supplier<? extends EntityType<? extends Mob>> summonEntityType;
    private final String translationKey;
    private final PetTooltipStyle.Rarity rarity;
    private final int collectionNumber;
    private final List<String> rpDescriptionKeys;
    private final Map<PetStatType, Integer> baseStatsTier1;
    /**
     * Keyed by the clamped tier, so there is one entry for each distinct tier ever requested. Safe
     * to fill from several threads.
     */
    private final Map<Integer, Map<PetStatType, Integer>> baseStatsCache = new ConcurrentHashMap<>();

    public PetCardDefinition(String cardId,
                             EntityType<? extends LivingEntity> entityType,
                             Supplier<? extends EntityType<? extends net.minecraft.world.entity.Mob>> summonEntityType,
                             String translationKey,
                             PetTooltipStyle.Rarity rarity,
                             int collectionNumber,
                             Map<PetStatType, Integer> baseStatsTier1,
                             List<String> rpDescriptionKeys) {
        this.cardId = cardId;
        this.entityType = entityType;
        this.summonEntityType = summonEntityType;
        this.translationKey = translationKey;
        this.rarity = rarity;
        this.collectionNumber = collectionNumber;
        // List.copyOf rejects a null list or null elements with a NullPointerException, so
        // construction fails on them.
        this.rpDescriptionKeys = List.copyOf(rpDescriptionKeys);
        // Copie défensive + enforce non-negative
        EnumMap<PetStatType, Integer> copy = new EnumMap<>(PetStatType.class);
        if (baseStatsTier1 != null) {
            for (Map.Entry<PetStatType, Integer> e : baseStatsTier1.entrySet()) {
                // Entries with a null key or value are dropped and negatives become 0; for example
                // {FORCE: -3, AGILITE: null} is stored as {FORCE: 0}.
                if (e.getKey() != null && e.getValue() != null)
                    copy.put(e.getKey(), Math.max(0, e.getValue()));
            }
        }
        this.baseStatsTier1 = Collections.unmodifiableMap(copy);
    }

    // ---- IPetCard ----

    @Override public String getCardId()               { return cardId; }
    @Override public String getTranslationKey()       { return translationKey; }
    @Override public PetTooltipStyle.Rarity getRarity() { return rarity; }
    @Override public int getCollectionNumber()        { return collectionNumber; }
    @Override public List<String> getRpDescriptionKeys() { return rpDescriptionKeys; }
    @Override public EntityType<? extends LivingEntity> getEntityType() { return entityType; }
    @Override
    public EntityType<? extends net.minecraft.world.entity.Mob> getSummonEntityType() {
        // The supplier is resolved on each call; with no supplier the card has no summon type and
        // null is returned.
        return summonEntityType != null ? summonEntityType.get() : null;
    }

    @Override
    public int getMaxPetLevel(int cardTier) {
        // Unlike getBaseStats, the tier is not clamped here: tier 3 with 10 levels per tier gives
        // 30, and tier 0 gives 0.
        return cardTier * PetLevelingConfigLoader.getLevelsPerTier();
    }

    @Override
    public Map<PetStatType, Integer> getBaseStats(int cardTier) {
        // A card without stats returns an empty map without touching the cache.
        if (baseStatsTier1.isEmpty()) return Collections.emptyMap();
        // Tier 0 or a negative tier is treated as tier 1, so its stats equal the stored tier-1
        // values.
        int tier = Math.max(1, cardTier);
        // computeIfAbsent builds each tier's map once; later callers receive the same unmodifiable
        // instance.
        return baseStatsCache.computeIfAbsent(tier, t -> {
            EnumMap<PetStatType, Integer> scaled = new EnumMap<>(PetStatType.class);
            for (Map.Entry<PetStatType, Integer> e : baseStatsTier1.entrySet())
                scaled.put(e.getKey(), e.getValue() * t);
            return Collections.unmodifiableMap(scaled);
        });
    }
}
