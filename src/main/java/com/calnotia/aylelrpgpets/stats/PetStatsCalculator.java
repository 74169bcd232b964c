/*
 * Computes a pet card's major stats and stat-point budget from its ItemStack, reading everything
 * through PetCardItem's static accessors. A stat total adds the base for the card level, the
 * points the user spent and the soul bonuses. The point budget compares points earned by pet level
 * with points already spent, using leveling rules from PetLevelingConfigLoader. Nothing is cached,
 * so each call reads the card again.
 */
package com.calnotia.aylelrpgpets.stats;

import com.calnotia.aylelrpgpets.api.card.IPetCard;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.config.PetLevelingConfigLoader;
import com.calnotia.aylelrpgpets.item.PetCardItem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

/**
 * Calculador de stats de pets.
 */
public final class PetStatsCalculator {

    /**
     * Total de un stat mayor: base para el tier de la carta + puntos
     * gastados + aportes de souls. 0 sin stat o sin carta resuelta.
     */
    public static int getTotalStat(ItemStack card, PetStatType type) {
        if (type == null) return 0;
        IPetCard petCard = PetCardItem.getPetCard(card);
        if (petCard == null) return 0;

        int cardLevel = PetCardItem.getCardLevel(card);
        // The base comes from the card level, not the pet level. For example, base 5 plus 3 spent
        // plus 2 from souls gives 10.
        int base = petCard.getBaseStats(cardLevel).getOrDefault(type, 0);
        int spent = PetCardItem.getSpentStat(card, type);
        int soul = PetCardItem.getSoulBonus(card, type);
        return base + spent + soul;
    }

    /**
     * Stats totales = base para tier + puntos gastados por usuario + soul stats de la carta.
     * Incluye TODOS los PetStatType para mostrar stats agregados en la UI.
     */
    public static EnumMap<PetStatType, Integer> getTotalStats(ItemStack card) {
        EnumMap<PetStatType, Integer> result = new EnumMap<>(PetStatType.class);

        IPetCard petCard = PetCardItem.getPetCard(card);
        // A card that doesn't resolve still maps every stat type to 0, so callers can read any key
        // without a null check.
        if (petCard == null) {
            for (PetStatType type : PetStatType.values()) {
                result.put(type, 0);
            }
            return result;
        }

        // 1. Base para el tier del card
        int tier = PetCardItem.getCardLevel(card);
        Map<PetStatType, Integer> baseStats = petCard.getBaseStats(tier);

        // 2. Souls de la carta
        PetCardItem.SoulOnCard[] souls = PetCardItem.getSouls(card);

        // 3. Sumar todo
        for (PetStatType type : PetStatType.values()) {
            int base = baseStats.getOrDefault(type, 0);
            int spent = PetCardItem.getSpentStat(card, type);
            int soulBonus = 0;
            for (PetCardItem.SoulOnCard so : souls) {
                // Null soul slots are skipped, and each filled soul adds its points for this stat.
                if (so != null) soulBonus += so.pointsFor(type);
            }
            result.put(type, base + spent + soulBonus);
        }
        return result;
    }

    public static int getEarnedStatPoints(ItemStack card) {
        if (!(card.m_41720_() instanceof PetCardItem)) return 0;
        int level = PetCardItem.getPetLevel(card);
        int initial = PetLevelingConfigLoader.getInitialStatPoints();
        int perLevel = PetLevelingConfigLoader.getStatPointsPerLevel();
        // Level 1 earns only the initial points. For example, 5 initial points and 2 per level at
        // level 4 give 5 + 3*2 = 11.
        return initial + ((level - 1) * perLevel);
    }

    public static int getSpentStatPoints(ItemStack card) {
        if (!(card.m_41720_() instanceof PetCardItem)) return 0;
        return PetCardItem.getTotalSpentStats(card);
    }

    public static int getAvailableStatPoints(ItemStack card) {
        // The result is clamped at 0, so spent points above the earned amount report no points
        // left instead of a negative count.
        return Math.max(0, getEarnedStatPoints(card) - getSpentStatPoints(card));
    }

    public static boolean hasAvailableStatPoints(ItemStack card) {
        return getAvailableStatPoints(card) > 0;
    }

    public static boolean isAtMaxLevel(ItemStack card) {
        IPetCard petCard = PetCardItem.getPetCard(card);
        if (petCard == null) return false;
        int cardLevel = PetCardItem.getCardLevel(card);
        int maxLevel = petCard.getMaxPetLevel(cardLevel);
        // A max level of 0 or less counts as uncapped, so such a card is never at max level.
        return maxLevel > 0 && PetCardItem.getPetLevel(card) >= maxLevel;
    }

    private PetStatsCalculator() {}
}
