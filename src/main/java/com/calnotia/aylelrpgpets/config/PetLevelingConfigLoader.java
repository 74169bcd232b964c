package com.calnotia.aylelrpgpets.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Regles de progression d'un familier, lues dans pet_leveling_config.json.
 *
 * <ul>
 *   <li><b>{@code levels_per_tier}</b> : niveaux debloques par palier de carte (50 -> carte +1
 *       plafonne au niveau 50, carte +2 au 100, etc.).</li>
 *   <li><b>{@code stat_points_per_level}</b> et <b>{@code initial_stat_points}</b> : points de
 *       statistiques du familier. Quand un {@link ProgressionRulesProvider} est installe, ses
 *       valeurs valides remplacent celles du fichier.</li>
 *   <li><b>{@code xp_share_ratio}</b> : part d'XP donnee au familier INVOQUE, en plus de celle du
 *       joueur.</li>
 *   <li><b>{@code xp_share_ratio_dead}</b> : meme part, mais pour un familier MORT mais toujours
 *       equipe. Mettre a 0.0 pour qu'un familier mort ne gagne plus rien du tout.</li>
 * </ul>
 */
public class PetLevelingConfigLoader {

    private static final String FILE_NAME = "pet_leveling_config.json";

    /**
     * These defaults apply when a key is missing or load fails before reaching it.
     */
    private static int levelsPerTier = 50;
    private static int statPointsPerLevel = 3;
    private static int initialStatPoints = 3;
    // 1.0 = le familier invoque recoit autant d'XP que le joueur.
    private static double xpShareRatio = 1.0;
    // 0.7 = un familier mort recoit 70% de l'XP du joueur.
    private static double xpShareRatioDead = 0.7;

    /**
     * Source externe des regles de progression. Une valeur invalide renvoyee par le provider
     * (niveaux par palier <= 0, points negatifs) retombe sur la valeur de ce fichier.
     */
    public interface ProgressionRulesProvider {
        int getLevelsPerTier();
        int getStatPointsPerLevel();
        int getInitialStatPoints();
    }

    private static volatile ProgressionRulesProvider rulesProvider = null;

    private static JsonObject buildDefaults() {
        JsonObject root = new JsonObject();
        root.addProperty("_comment_levels_per_tier",
                "Niveaux de familier debloques par palier de carte. 50 = une carte +1 plafonne au niveau 50, "
                + "une carte +2 au niveau 100, etc.");
        root.addProperty("levels_per_tier", 50);
        root.addProperty("_comment_stat_points_per_level",
                "Points de statistiques gagnes par le familier a chaque niveau. "
                + "⚠ IGNORE quand aylelrpgleveling est present : sa valeur fait alors autorite, pour que "
                + "joueurs et familiers suivent exactement la meme regle. Cette valeur ne sert qu'en autonome.");
        root.addProperty("stat_points_per_level", 3);
        root.addProperty("_comment_initial_stat_points",
                "Points accordes au familier des le niveau 1, avant toute montee. "
                + "⚠ Meme remarque : ignore quand aylelrpgleveling est present.");
        root.addProperty("initial_stat_points", 3);
        root.addProperty("_comment_xp_share_ratio",
                "Part d'XP accordee au familier invoque, en PLUS de celle du joueur. "
                + "1.0 = le joueur gagne 10 XP, il garde ses 10, son familier recoit 10. "
                + "Rien n'est jamais preleve au joueur. "
                + "⚠ Seul le familier INVOQUE progresse : une carte rangee ne gagne rien. "
                + "⚠ Sans effet en autonome, l'XP venant d'aylelrpgleveling.");
        root.addProperty("xp_share_ratio", 1.0);
        root.addProperty("_comment_xp_share_ratio_dead",
                "Part d'XP accordee a un familier MORT mais toujours equipe. "
                + "0.7 = le joueur gagne 10 XP, son familier mort recoit 7. "
                + "Un familier mort continue donc de progresser, un peu plus lentement, sans combattre. "
                + "Mettre a 0.0 pour qu'un familier mort ne gagne plus rien du tout. "
                + "⚠ Une carte rangee ne gagne toujours rien, morte ou vivante.");
        root.addProperty("xp_share_ratio_dead", 0.7);
        return root;
    }

    /** Charge pet_leveling_config.json (merge-and-save puis lecture). */
    public static void load() {
        try {
            JsonObject existing = JsonConfigManager.readJson(FILE_NAME);
            boolean modified = JsonConfigManager.mergeMissingFields(existing, buildDefaults());
            // Un 0.5 encore present est l'ancienne valeur par defaut : on le releve a 0.7.
            modified |= upgradeUntouchedDeadShare(existing);
            if (modified) {
                JsonConfigManager.writeJson(FILE_NAME, existing);
            }

            if (existing.has("levels_per_tier")) {
                // This is stored as read, with no range check. An invalid file value can still be
                // overridden at use time by a valid provider value.
                levelsPerTier = JsonConfigManager.read(existing, "levels_per_tier", JsonElement::getAsInt, levelsPerTier);
            }
            // Toujours lues, meme si un provider les remplace a l'usage : le mod reste
            // utilisable seul.
            if (existing.has("stat_points_per_level")) {
                statPointsPerLevel = JsonConfigManager.read(existing, "stat_points_per_level", JsonElement::getAsInt, statPointsPerLevel);
            }
            if (existing.has("initial_stat_points")) {
                initialStatPoints = JsonConfigManager.read(existing, "initial_stat_points", JsonElement::getAsInt, initialStatPoints);
            }
            if (existing.has("xp_share_ratio")) {
                double ratio = JsonConfigManager.read(existing, "xp_share_ratio", JsonElement::getAsDouble, xpShareRatio);
                // A negative ratio is ignored and the previous value is kept, so the default stays
                // at 1.0 unless a valid value was read earlier. The dead ratio follows the same
                // rule.
                if (ratio >= 0) {
                    xpShareRatio = ratio;
                }
            }
            if (existing.has("xp_share_ratio_dead")) {
                double ratioDead = JsonConfigManager.read(existing, "xp_share_ratio_dead", JsonElement::getAsDouble, xpShareRatioDead);
                if (ratioDead >= 0) {
                    xpShareRatioDead = ratioDead;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remplace un xp_share_ratio_dead valant 0.5 (ancienne valeur par defaut) par 0.7, avec
     * son commentaire a jour. Renvoie vrai si le fichier a ete modifie.
     */
    private static boolean upgradeUntouchedDeadShare(JsonObject existing) {
        // A key holding an object or array is left alone, so getAsDouble is never called on it.
        if (!existing.has("xp_share_ratio_dead") || !existing.get("xp_share_ratio_dead").isJsonPrimitive()) {
            return false;
        }
        // The 1e-6 tolerance lets a stored 0.5 with tiny rounding noise still count as the old
        // default.
        if (Math.abs(existing.get("xp_share_ratio_dead").getAsDouble() - 0.5) > 1e-6) {
            return false;
        }
        existing.addProperty("xp_share_ratio_dead", 0.7);
        existing.addProperty("_comment_xp_share_ratio_dead",
                "Part d'XP accordee a un familier MORT mais toujours equipe. "
                + "0.7 = le joueur gagne 10 XP, son familier mort recoit 7. "
                + "Un familier mort continue donc de progresser, un peu plus lentement, sans combattre. "
                + "Mettre a 0.0 pour qu'un familier mort ne gagne plus rien du tout. "
                + "⚠ Une carte rangee ne gagne toujours rien, morte ou vivante.");
        return true;
    }

    // ==================== ACCESSEURS ====================

    public static int getLevelsPerTier() {
        // The volatile field is copied once into a local. A concurrent installRulesProvider(null)
        // then cannot null it between the check and the call.
        ProgressionRulesProvider p = rulesProvider;
        if (p != null) {
            int value = p.getLevelsPerTier();
            // Only a value above zero from the provider is used. Zero or less falls back to the
            // value read from the file.
            if (value > 0) return value;
        }
        return levelsPerTier;
    }

    public static int getStatPointsPerLevel() {
        ProgressionRulesProvider p = rulesProvider;
        if (p != null) {
            int value = p.getStatPointsPerLevel();
            // Zero is accepted here, unlike levels per tier. Only a negative value falls back to
            // the file.
            if (value >= 0) return value;
        }
        return statPointsPerLevel;
    }

    public static int getInitialStatPoints() {
        ProgressionRulesProvider p = rulesProvider;
        if (p != null) {
            int value = p.getInitialStatPoints();
            if (value >= 0) return value;
        }
        return initialStatPoints;
    }

    /**
     * The XP ratios are never taken from the provider. They always come from this file.
     */
    public static double getXpShareRatio() {
        return xpShareRatio;
    }

    public static double getXpShareRatioDead() {
        return xpShareRatioDead;
    }

    /** Vrai quand un provider de regles externe a ete installe. */
    public static boolean isUsingLevelingRules() {
        return rulesProvider != null;
    }

    // ==================== BRANCHEMENT (pont vers aylelrpgleveling) ====================

    /**
     * Installe la source externe des regles de progression. Passer null revient aux valeurs
     * de ce fichier.
     */
    public static void installRulesProvider(ProgressionRulesProvider provider) {
        // The change is seen by the getters on their next call, because the field is volatile.
        rulesProvider = provider;
    }

    private PetLevelingConfigLoader() {
    }
}
