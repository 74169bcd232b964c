package com.calnotia.aylelrpgpets.config;

import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetMasterNotorietyCompat;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Configuration des réglages propres à Valeras, le maître des familiers.
 *
 * <ul>
 *   <li><b>Défense</b> — le maître abat les monstres hostiles proches
 *       des joueurs.</li>
 *   <li><b>Invocations</b> — au repos, le maître fait
 *       apparaître une image de familier (simple image, aucune créature).
 *       Fréquence, rayon et poids sont réglés ici.</li>
 *   <li><b>Notoriété</b> — avec Calnotia RPG Leveling, la
 *       notoriété auprès de Valeras reprend le même principe qu'auprès
 *       d'Elyndria : points liés à la rareté de la carte, barre commune
 *       à tous les PNJ. Formule détaillée dans pet_master_config.json.</li>
 * </ul>
 */
public class PetMasterConfigLoader {

    private static final String FILE_NAME = "pet_master_config.json";

    // -------------------------------------------------------------------------
    // DÉFENSE DU VILLAGE
    // Comme Elyndria, le maître des familiers défend les joueurs contre les
    // monstres hostiles : toutes les x secondes, si un joueur est proche, il
    // cherche le monstre hostile le plus proche dans le rayon.
    //   - Au sol  : le familier jaillit de la fumée, bondit et abat le monstre.
    //   - En vol  : Valeras le tue de sa flèche unique.
    // JAMAIS visé : joueurs, familiers et invocations des joueurs, boss, PNJ.
    // -------------------------------------------------------------------------
    public static final String FAMILIAR_WOLF     = "wolf";
    public static final String FAMILIAR_ZOMBIE   = "zombie";
    public static final String FAMILIAR_SKELETON = "skeleton";

    /**
     * These initial values match buildDefaults. They apply until load assigns them, and they
     * remain in place when load fails before reaching a field.
     */
    private static boolean defenseEnabled = true;
    private static int defenseRadius = 20;
    private static int defenseScanSeconds = 5;

    // ---- Invocations de repos (image de créature) ----
    private static boolean idleEnabled = true;
    private static int idleMinSeconds = 25;
    private static int idleMaxSeconds = 60;
    private static int idlePlayerRadius = 16;
    /**
     * The weight keys must equal the FAMILIAR_* strings, because readWeights compares keys
     * exactly.
     */
    private static List<Map.Entry<String, Integer>> idleFamiliarWeights = List.of(
            Map.entry(FAMILIAR_WOLF, 1), Map.entry(FAMILIAR_ZOMBIE, 1), Map.entry(FAMILIAR_SKELETON, 1));

    // Quel familier bondit sur un monstre au sol : UNIQUEMENT loup ou
    // zombie. Tirage par poids, comme idle_familiar_weights.
    private static List<Map.Entry<String, Integer>> defenseFamiliarWeights = List.of(
            Map.entry(FAMILIAR_WOLF, 1), Map.entry(FAMILIAR_ZOMBIE, 1));

    // ---- Notoriété ----
    private static double failureFraction = 0.5;
    private static int bindMultiplier = 2;
    private static int unbindMultiplier = 2;
    private static int resurrectionMultiplier = 1;
    private static int healPoints = 100;
    private static int renamePoints = 300;

    /** Marqueur de schéma : les clés de points de notoriété sont exprimées à
     *  l'échelle commune. Absent (config d'avant l'échelle commune) = migration
     *  au chargement. */
    private static final String COMMON_SCALE_KEY = "notoriety_common_scale";

    private static JsonObject buildDefaults() {
        JsonObject root = new JsonObject();

        root.addProperty("_comment_defense",
                "DEFENSE DU VILLAGE (comme Elyndria). Toutes les defense_scan_seconds, si un "
                + "joueur est proche, Valeras cherche le monstre hostile le plus proche dans "
                + "defense_radius_blocks. Au sol : un familier jaillit de la fumee, bondit sur lui "
                + "et l'abat. En vol : Valeras le tue de sa fleche unique. Jamais vises : joueurs, "
                + "familiers et invocations des joueurs, boss, PNJ.");
        root.addProperty("defense_enabled", true);
        root.addProperty("defense_radius_blocks", 20);
        root.addProperty("defense_scan_seconds", 5);
        JsonObject defense = new JsonObject();
        defense.addProperty(FAMILIAR_WOLF, 1);
        defense.addProperty(FAMILIAR_ZOMBIE, 1);
        root.addProperty("_comment_defense_familiar_weights",
                "Familier qui bondit sur un monstre au sol : wolf ou zombie, tire au sort selon "
                + "ces poids (0 = jamais).");
        root.add("defense_familiar_weights", defense);

        root.addProperty("_comment_idle_actions",
                "INVOCATIONS DE REPOS. Toutes les idle_actions_min_seconds a "
                + "idle_actions_max_seconds, si un joueur est a moins de "
                + "idle_actions_player_radius_blocks, Valeras invoque quelques secondes un familier "
                + "(simple image : aucune vraie creature n'apparait). Poids : wolf, zombie, skeleton "
                + "(0 = jamais).");
        root.addProperty("idle_actions_enabled", true);
        root.addProperty("idle_actions_min_seconds", 25);
        root.addProperty("idle_actions_max_seconds", 60);
        root.addProperty("idle_actions_player_radius_blocks", 16);
        JsonObject idle = new JsonObject();
        idle.addProperty(FAMILIAR_WOLF, 1);
        idle.addProperty(FAMILIAR_ZOMBIE, 1);
        idle.addProperty(FAMILIAR_SKELETON, 1);
        root.add("idle_familiar_weights", idle);

        // ---- Notoriété (n'existe qu'avec Calnotia RPG Leveling, même principe
        // qu'Elyndria : des points liés à la rareté de la carte, la barre
        // commune à tous les PNJ — npc_notoriety_common.json).
        root.addProperty("_comment_notoriety",
                "NOTORIETE AUPRES DE VALERAS. La barre et les points de chaque rarete sont communs "
                + "a tous les PNJ (Leveling, npc_notoriety_common.json). Faire evoluer = comme une "
                + "fusion chez Elyndria (points de la rarete x cartes x palier vise) ; extraire une "
                + "ame = points de la rarete x tier de la carte ; poser une ame = points de l'ame x "
                + "notoriety_bind_multiplier ; la retirer = points x notoriety_unbind_multiplier ; "
                + "rappeler un familier = points x notoriety_resurrection_multiplier ; soigner = "
                + "notoriety_heal_points ; renommer = notoriety_rename_points. Hors evolution, un "
                + "echec rapporte notoriety_failure_fraction des points (au moins 1). Il faut Leveling.");
        root.addProperty("notoriety_failure_fraction", 0.5);
        root.addProperty("notoriety_bind_multiplier", 2);
        root.addProperty("notoriety_unbind_multiplier", 2);
        root.addProperty("notoriety_resurrection_multiplier", 1);
        // Points forfaitaires soins/renommage, exprimes dans l'ECHELLE COMMUNE.
        root.addProperty("notoriety_heal_points", 100);
        root.addProperty("notoriety_rename_points", 300);
        // load only checks this key's presence; its value is never read.
        root.addProperty(COMMON_SCALE_KEY, true);
        // ---- Friandise du dresseur : buff de gain d'XP temporaire pour les
        // familiers du joueur (cadeau de notoriété de Valeras). L'effet
        // s'écoule en temps réel, déconnecté compris.
        root.addProperty("_comment_tamer_treat",
                "Friandise du dresseur (cadeau de notoriete de Valeras, aussi en butin "
                + "Rare) : au clic droit, tamer_treat_xp_bonus_percent % d'XP en plus pour "
                + "les familiers pendant tamer_treat_duration_seconds, en temps reel "
                + "(s'ecoule meme deconnecte). Le bonus multiplie la part d'XP que le "
                + "familier recoit.");
        root.addProperty("tamer_treat_duration_seconds", 3600);
        root.addProperty("tamer_treat_xp_bonus_percent", 30.0);
        return root;
    }

    public static void load() {
        try {
            JsonObject existing = JsonConfigManager.readJson(FILE_NAME);
            // Migration must run before mergeMissingFields. The defaults carry
            // notoriety_common_scale, so merging first would add the marker and skip the ×100
            // conversion of old heal and rename values. On a fresh, empty file this only sets the
            // marker and returns true.
            boolean migrated = migrateToCommonScale(existing);

            // mergeMissingFields is the left operand so it always runs. With `migrated ||` first,
            // a migrated file would never get its missing keys filled in.
            if (JsonConfigManager.mergeMissingFields(existing, buildDefaults()) || migrated) {
                JsonConfigManager.writeJson(FILE_NAME, existing);
            }

            defenseEnabled = JsonConfigManager.read(existing, "defense_enabled", JsonElement::getAsBoolean, defenseEnabled);
            // Clamped to 0..64 blocks: 100 in the file gives 64, and -5 gives 0.
            defenseRadius = Math.max(0, Math.min(64, JsonConfigManager.read(existing, "defense_radius_blocks", JsonElement::getAsInt, defenseRadius)));
            // At least 1 s, so the scan period is never below 20 ticks.
            defenseScanSeconds = Math.max(1, JsonConfigManager.read(existing, "defense_scan_seconds", JsonElement::getAsInt, defenseScanSeconds));

            idleEnabled = JsonConfigManager.read(existing, "idle_actions_enabled", JsonElement::getAsBoolean, idleEnabled);
            // The minimum is at least 5 s, and the maximum is never below it: min 30 with max 10
            // gives 30..30.
            idleMinSeconds = Math.max(5, JsonConfigManager.read(existing, "idle_actions_min_seconds", JsonElement::getAsInt, idleMinSeconds));
            idleMaxSeconds = Math.max(idleMinSeconds, JsonConfigManager.read(existing, "idle_actions_max_seconds", JsonElement::getAsInt, idleMaxSeconds));
            idlePlayerRadius = Math.max(1, JsonConfigManager.read(existing, "idle_actions_player_radius_blocks", JsonElement::getAsInt, idlePlayerRadius));
            idleFamiliarWeights = readWeights(existing.getAsJsonObject("idle_familiar_weights"), true);
            defenseFamiliarWeights = readWeights(existing.getAsJsonObject("defense_familiar_weights"), false);

            // Clamped to 0..1, so a failure never earns more than a success.
            failureFraction = Math.max(0D, Math.min(1D, JsonConfigManager.read(existing, "notoriety_failure_fraction", JsonElement::getAsDouble, failureFraction)));
            bindMultiplier = Math.max(0, JsonConfigManager.read(existing, "notoriety_bind_multiplier", JsonElement::getAsInt, bindMultiplier));
            unbindMultiplier = Math.max(0, JsonConfigManager.read(existing, "notoriety_unbind_multiplier", JsonElement::getAsInt, unbindMultiplier));
            resurrectionMultiplier = Math.max(0, JsonConfigManager.read(existing, "notoriety_resurrection_multiplier", JsonElement::getAsInt, resurrectionMultiplier));
            healPoints = Math.max(0, JsonConfigManager.read(existing, "notoriety_heal_points", JsonElement::getAsInt, healPoints));
            renamePoints = Math.max(0, JsonConfigManager.read(existing, "notoriety_rename_points", JsonElement::getAsInt, renamePoints));
            // At least 1 second. The bonus is only floored at 0 and has no upper bound.
            tamerTreatDurationSeconds = Math.max(1,
                    JsonConfigManager.read(existing, "tamer_treat_duration_seconds", JsonElement::getAsInt, tamerTreatDurationSeconds));
            tamerTreatXpBonusPercent = Math.max(0D,
                    JsonConfigManager.read(existing, "tamer_treat_xp_bonus_percent", JsonElement::getAsDouble, tamerTreatXpBonusPercent));
        } catch (Exception e) {
            // A value of the wrong type keeps only its own field's previous value. Any exception
            // (a weights section that is not an object) stops here. Fields assigned before the
            // failing line keep their new values, and the rest keep their previous or initial ones.
            e.printStackTrace();
        }
    }

    /**
     * Config d'avant l'échelle commune : les forfaits de soin et de renommage
     * sont multipliés par 100, les anciennes clés (facteur, exposant, poids de
     * rareté) retirées, puis le marqueur d'échelle commune est posé.
     */
    private static boolean migrateToCommonScale(JsonObject existing) {
        // The marker alone decides. Once it is present, heal and rename values are never
        // multiplied again, even if they look small.
        if (existing.has(COMMON_SCALE_KEY)) {
            return false;
        }
        // Old values are scaled ×100: a heal of 1 becomes 100 and a rename of 3 becomes 300. A
        // non-integer value throws and the loop stops there.
        if (existing.has("notoriety_heal_points") || existing.has("notoriety_rename_points")) {
            try {
                if (existing.has("notoriety_heal_points")) {
                    existing.addProperty("notoriety_heal_points",
                            existing.get("notoriety_heal_points").getAsInt() * 100);
                }
                if (existing.has("notoriety_rename_points")) {
                    existing.addProperty("notoriety_rename_points",
                            existing.get("notoriety_rename_points").getAsInt() * 100);
                }
            } catch (Exception ignored) {
                // valeurs atypiques : on garde les anciennes, l'utilisateur ajustera
            }
        }
        // The old formula keys are dropped and the marker is set even when neither points key
        // existed. The method then returns true so the file is rewritten.
        existing.remove("notoriety_points_factor");
        existing.remove("notoriety_points_exponent");
        existing.remove("notoriety_rarity_weights");
        existing.addProperty(COMMON_SCALE_KEY, true);
        return true;
    }

    /**
     * Unknown keys are ignored, weights of 0 or less are dropped, and a missing object gives an
     * empty list. Skeleton is accepted only when allowSkeleton is true, so defense can only ever
     * draw wolf or zombie.
     */
    private static List<Map.Entry<String, Integer>> readWeights(JsonObject obj, boolean allowSkeleton) {
        List<Map.Entry<String, Integer>> out = new ArrayList<>();
        if (obj == null) return out;
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            String key = e.getKey();
            boolean known = FAMILIAR_WOLF.equals(key) || FAMILIAR_ZOMBIE.equals(key)
                    || (allowSkeleton && FAMILIAR_SKELETON.equals(key));
            if (!known) continue;
            // A non-numeric weight counts as 0 and is dropped.
            int w = JsonConfigManager.read(obj, key, JsonElement::getAsInt, 0);
            if (w > 0) out.add(Map.entry(key, w));
        }
        // The returned list is immutable, so callers can't alter the shared weights through the
        // getters.
        return List.copyOf(out);
    }

    // ---------------------------------------------------------------------
    // ACCESSEURS
    // ---------------------------------------------------------------------

    private static int tamerTreatDurationSeconds = 3600;
    /**
     * The initial values match the treat defaults in buildDefaults.
     */
    private static double tamerTreatXpBonusPercent = 30.0;

    /** Durée du buff de la friandise du dresseur, en secondes réelles. */
    public static int getTamerTreatDurationSeconds() { return tamerTreatDurationSeconds; }

    /** Bonus d'XP accordé par la friandise du dresseur, en %. */
    public static double getTamerTreatXpBonusPercent() { return tamerTreatXpBonusPercent; }


    public static boolean isDefenseEnabled() { return defenseEnabled; }

    public static int getDefenseRadius() { return defenseRadius; }

    /** Période de la boucle de défense, en ticks (20 par seconde). */
    public static int getDefenseScanTicks() { return defenseScanSeconds * 20; }

    public static boolean areIdleActionsEnabled() { return idleEnabled; }

    /** Délai minimal entre deux invocations de repos, en ticks. */
    public static int getIdleMinTicks() { return idleMinSeconds * 20; }

    /** Délai maximal entre deux invocations de repos, en ticks. */
    public static int getIdleMaxTicks() { return idleMaxSeconds * 20; }

    public static int getIdlePlayerRadius() { return idlePlayerRadius; }

    public static List<Map.Entry<String, Integer>> getIdleFamiliarWeights() { return idleFamiliarWeights; }

    /** Familiers connus pour bondir sur un monstre au sol : uniquement loup et zombie. */
    public static List<Map.Entry<String, Integer>> getDefenseFamiliarWeights() { return defenseFamiliarWeights; }

    // ---------------------------------------------------------------------
    // NOTORIÉTÉ — échelle commune avec le Leveling
    // ---------------------------------------------------------------------

    private static boolean isLevelingLoaded() {
        // The Forge mod id that switches on all notoriety points.
        return net.minecraftforge.fml.ModList.get().isLoaded("aylelrpgleveling");
    }

    /**
     * A null rarity is passed on as a null name. The result is always 0 when Leveling is absent.
     */
    private static long rarityPoints(com.calnotia.aylelrpgpets.api.style.PetTooltipStyle.Rarity rarity) {
        return isLevelingLoaded()
                ? LevelingPetMasterNotorietyCompat.rarityPoints(
                rarity == null ? null : rarity.name()) : 0L;
    }

    /** Les forfaits (soins, renommage) aussi passent par la mise à l'échelle
     *  du Leveling ; zéro sans Leveling. */
    private static long scaled(long raw) {
        // Values of 0 or less, or a missing Leveling mod, return 0 without calling the compat
        // class.
        return raw <= 0L || !isLevelingLoaded() ? 0L
                : LevelingPetMasterNotorietyCompat.scaled(raw);
    }

    /**
     * Zero stays zero, even on failure. On failure the points are floored but never drop below 1:
     * 7 at fraction 0.5 gives 3, and 1 at fraction 0 still gives 1.
     */
    private static long withOutcome(long points, boolean success) {
        if (points <= 0L) return 0L;
        return success ? points : Math.max(1L, (long) Math.floor(points * failureFraction));
    }

    /**
     * Points de notoriété pour une fusion, calculés par le Leveling selon la
     * rareté, le palier visé et la réussite. Zéro sans Leveling.
     */
    public static long fusionPoints(com.calnotia.aylelrpgpets.api.style.PetTooltipStyle.Rarity rarity,
                                    int attemptedTier, boolean success) {
        return isLevelingLoaded()
                ? LevelingPetMasterNotorietyCompat.fusionPoints(
                rarity == null ? null : rarity.name(), attemptedTier, success) : 0L;
    }

    /** Points pour l'extraction d'une âme : ceux de la rarité de la carte,
     *  multipliés par son tier. */
    public static long extractionPoints(
            com.calnotia.aylelrpgpets.api.style.PetTooltipStyle.Rarity rarity,
            int cardTier, boolean success) {
        // The outcome is applied to raw points, then the result is scaled. A tier of 0 or less
        // counts as 1. For example, rarity 40 × tier 3 = 120, and a failure at 0.5 gives 60 before
        // scaling.
        return scaled(withOutcome(
                rarityPoints(rarity) * Math.max(1, cardTier), success));
    }

    /** Points pour la pose d'une âme : ceux de la rarité de l'âme posée. */
    public static long bindPoints(
            com.calnotia.aylelrpgpets.api.style.PetTooltipStyle.Rarity soulRarity) {
        // Binding has no failure variant. A multiplier of 0 yields 0 points.
        return scaled(rarityPoints(soulRarity) * bindMultiplier);
    }

    /** Points pour la libération d'une âme : ceux de la rarité de l'âme libérée. */
    public static long unbindPoints(
            com.calnotia.aylelrpgpets.api.style.PetTooltipStyle.Rarity soulRarity, boolean success) {
        return scaled(withOutcome(rarityPoints(soulRarity) * unbindMultiplier, success));
    }

    /**
     * Points pour un soin : forfaitaires pour un soin normal, ceux de la
     * rarité multipliés par le multiplicateur de résurrection pour un rappel.
     */
    public static long carePoints(
            com.calnotia.aylelrpgpets.api.style.PetTooltipStyle.Rarity rarity, boolean resurrection) {
        // A normal heal uses the flat healPoints regardless of rarity. Only a resurrection depends
        // on rarity.
        return scaled(resurrection
                ? rarityPoints(rarity) * resurrectionMultiplier : healPoints);
    }

    /** Points pour un renommage : FORFAITAIRES, mis à l'échelle par le
     *  Leveling (0 sans Leveling). */
    public static long renamePoints() { return scaled(renamePoints); }

    /**
     * These getters return raw config values, unscaled and independent of whether Leveling is
     * loaded.
     */
    public static double getFailureFraction() { return failureFraction; }
    public static int getBindMultiplier() { return bindMultiplier; }
    public static int getUnbindMultiplier() { return unbindMultiplier; }
    public static int getResurrectionMultiplier() { return resurrectionMultiplier; }
    public static int getHealPoints() { return healPoints; }

    private PetMasterConfigLoader() {}
}
