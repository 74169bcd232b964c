// Stand-in part of the Leveling mod: the rules turning major stat points into derived stats, XP curve and tiers.
package com.calnotia.aylelrpgleveling.core;

import com.calnotia.aylelrpgleveling.api.type.MajorStatType;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StatRules {

    public static final int LEVELS_PER_TIER = 20;
    public static final int STAT_POINTS_PER_LEVEL = 3;
    public static final int INITIAL_STAT_POINTS = 5;
    public static final double BASE_HEALTH = 20.0;
    public static final double BASE_MANA = 20.0;
    public static final double BASE_ENDURANCE = 20.0;

    /** Rarity names shared with the card mods, lowest first. */
    public static final List<String> RARITIES =
            List.of("BASIQUE", "COMMUN", "COMMUN_RARE", "RARE", "LEGENDAIRE", "MYTHIQUE", "DIVIN");

    /** Derived points given by one point of each major stat. */
    public static final Map<MajorStatType, Map<String, Double>> CONVERSIONS = new EnumMap<>(MajorStatType.class);

    static {
        put(MajorStatType.FORCE, "physical_damage", 1.0, "physical_armor", 0.2, "endurance", 1.0);
        put(MajorStatType.VITALITE, "hp_max", 2.0, "physical_armor", 0.5, "endurance", 1.0);
        put(MajorStatType.INTELLIGENCE, "magic_damage", 1.0, "mana_max", 3.0);
        put(MajorStatType.SAGESSE, "mana_max", 2.0, "mana_regen", 0.05, "magic_resist", 0.5);
        put(MajorStatType.VOLONTE, "endurance", 3.0, "endurance_regen", 0.05, "magic_resist", 0.3);
        put(MajorStatType.AGILITE, "attack_speed", 1.0, "physical_dodge", 0.4);
        put(MajorStatType.DEXTERITE, "ranged_damage", 1.0, "crit_power", 0.5);
        put(MajorStatType.VITESSE, "movement_speed", 0.5, "attack_speed", 0.3);
        put(MajorStatType.CHANCE, "crit_chance", 0.3, "drop_rate", 0.5, "crit_power", 0.5);
    }

    private static void put(MajorStatType stat, Object... pairs) {
        Map<String, Double> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], (Double) pairs[i + 1]);
        CONVERSIONS.put(stat, m);
    }

    /**
     * Derived stats from major points, plus the species' extra conversions (affinities), then raised
     * by the percentage bonuses (9.0 = +9 %).
     */
    public static Map<String, Double> derive(Map<MajorStatType, Integer> majors,
                                             Map<MajorStatType, Map<String, Double>> affinities,
                                             Map<String, Double> percent) {
        Map<String, Double> out = new LinkedHashMap<>();
        for (var row : com.calnotia.aylelrpgleveling.api.DerivedStatDisplayTable.getRows()) {
            out.put(row.statName(), 0.0);
        }
        if (majors != null) {
            for (Map.Entry<MajorStatType, Integer> e : majors.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) continue;
                int points = e.getValue();
                CONVERSIONS.getOrDefault(e.getKey(), Map.of())
                        .forEach((stat, per) -> out.merge(stat, per * points, Double::sum));
                if (affinities != null) {
                    affinities.getOrDefault(e.getKey(), Map.of())
                            .forEach((stat, per) -> out.merge(stat, per * points, Double::sum));
                }
            }
        }
        if (percent != null) {
            percent.forEach((stat, pct) -> {
                if (pct != null && out.containsKey(stat)) out.put(stat, out.get(stat) * (1.0 + pct / 100.0));
            });
        }
        return out;
    }

    /** XP needed to go from level to level + 1. */
    public static long xpRequired(int level) {
        if (level < 1) level = 1;
        return Math.round(100.0 * Math.pow(level, 1.5));
    }

    public static int rarityIndex(String rarity) {
        return rarity == null ? -1 : RARITIES.indexOf(rarity);
    }

    private StatRules() {}
}
