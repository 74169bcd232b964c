package com.calnotia.aylelrpgpets.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class PetSkillClientCache {
    /**
     * This class only replaces the map and never mutates it, so a reader sees either the old map
     * or the new one.
     */
    private static volatile Map<String, SkillInfo> skills = new HashMap<>();
    private static volatile boolean received = false;

    /** Vrai une fois que les données ont été reçues via sync réseau. */
    public static boolean isLoaded() { return received; }

    public static SkillInfo get(String id) {
        return id == null ? null : skills.get(id);
    }

    public static void accept(Map<String, SkillInfo> received) {
        // The parameter shadows the field "received", hence the class-qualified assignments. A
        // null map still counts as a sync and sets received to true.
        PetSkillClientCache.skills    = received != null ? received : new HashMap<>();
        PetSkillClientCache.received  = true;
    }

    public static void clear() {
        skills    = new HashMap<>();
        received  = false;
    }

    /**
     * Calcule le niveau de compétence correspondant au tier de la carte.
     *
     * <p>Le niveau suit le <strong>tier</strong> de la carte (T1→1, T2→2…).
     *
     * @param skillInfo La compétence du cache client (peut être null → niveau 1).
     * @param cardTier  Le tier de la carte équipée (inférieur à 1 → niveau 1).
     * @return          Le niveau de compétence à utiliser, clampé sur le max de la compétence.
     */
    public static int getSkillLevelForTier(SkillInfo skillInfo, int cardTier) {
        if (skillInfo == null) return 1;
        if (cardTier < 1) return 1;
        // Example: tier 5 with maxLevel 3 gives 3, and tier 2 gives 2.
        return Math.min(cardTier, skillInfo.maxLevel);
    }

    // ── Structure interne ─────────────────────────────────────────────────────

    public static final class SkillInfo {
        public final String skillId;
        public final boolean usesMana;
        public final int maxLevel;
        /** Index 1..maxLevel. */
        public final float[] hpPercent;
        /** Index 1..maxLevel. */
        public final float[] drainPerSecond;
        /**
         * Bonus dérivés par niveau (index 1..maxLevel) : dérivé → % de valeur.
         */
        public final Map<String, Double>[] derivedPercent;

        /**
         * Arrays are kept as given. Level L reads index L, so each array needs at least maxLevel +
         * 1 entries, and index 0 is unused.
         */
        public SkillInfo(String skillId, boolean usesMana, int maxLevel,
                         float[] hpPercent, float[] drainPerSecond,
                         Map<String, Double>[] derivedPercent) {
            this.skillId = skillId;
            this.usesMana = usesMana;
            this.maxLevel = maxLevel;
            this.hpPercent = hpPercent;
            this.drainPerSecond = drainPerSecond;
            this.derivedPercent = derivedPercent;
        }

        /** Bonus dérivés au rang donné ; vide si absent du snapshot. */
        public Map<String, Double> derivedPercentAt(int level) {
            // The length is checked too, so an array shorter than maxLevel + 1 yields an empty map
            // instead of throwing.
            if (derivedPercent == null || level < 1 || level > maxLevel || level >= derivedPercent.length) {
                return Map.of();
            }
            Map<String, Double> m = derivedPercent[level];
            return m != null ? m : Map.of();
        }

        public float hpPercentAt(int level) {
            // Levels outside 1..maxLevel give 0.
            return (level >= 1 && level <= maxLevel) ? hpPercent[level] : 0f;
        }

        public float drainAt(int level) {
            return (level >= 1 && level <= maxLevel) ? drainPerSecond[level] : 0f;
        }
    }

    private PetSkillClientCache() {}
}
