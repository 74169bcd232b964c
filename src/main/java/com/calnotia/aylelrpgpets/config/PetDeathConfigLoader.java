/*
 * Holds pet death settings in static fields that start at their defaults. load() reads
 * pet_death_config.json, adds any missing default keys and rewrites the file only when something
 * was added, then reads and clamps each value. Getters return the last values loaded, or the
 * defaults before the first load. getHealCost combines the missing health from PetHealthProvider
 * with the per-point price.
 */
package com.calnotia.aylelrpgpets.config;

import com.calnotia.aylelrpgpets.stats.PetHealthProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.world.item.ItemStack;

/**
 * Reglages de la mort d'un familier : immunite aux degats d'environnement,
 * prix de la resurrection et des soins, et vie rendue par la Fiole de Renaissance.
 */
public class PetDeathConfigLoader {

    /**
     * The file name is resolved by JsonConfigManager.
     */
    private static final String FILE_NAME = "pet_death_config.json";

    private static final String KEY_ENV_IMMUNITY = "environmental_immunity";
    private static final String KEY_REVIVE_COST = "revive_cost";
    private static final String KEY_HEAL_COST_PER_HP = "heal_cost_per_health_point";

    /** Vrai par défaut : seules les créatures et les commandes blessent le familier. */
    private static final boolean DEFAULT_ENV_IMMUNITY = true;

    /**
     * The value stored under this key is clamped to 1–100 in load.
     */
    private static final String KEY_REVIVAL_VIAL_HEALTH = "revival_vial_health_percent";

    private static boolean environmentalImmunity = DEFAULT_ENV_IMMUNITY;

    /**
     * The default resurrection price is 300 units of the active currency.
     */
    private static final long DEFAULT_REVIVE_COST = 300L;

    /** Prix fixe d'une résurrection, sans lien avec la rareté ni le niveau. */
    private static long reviveCost = DEFAULT_REVIVE_COST;

    /** Prix par point de vie manquant. */
    private static final double DEFAULT_HEAL_COST_PER_HP = 4.5D;

    private static double healCostPerHealthPoint = DEFAULT_HEAL_COST_PER_HP;

    private static final int DEFAULT_REVIVAL_VIAL_HEALTH = 20;

    private static int revivalVialHealthPercent = DEFAULT_REVIVAL_VIAL_HEALTH;

    /**
     * These defaults serve as the merge template, and their _comment entries explain each key
     * inside the written file.
     */
    private static JsonObject buildDefaults() {
        JsonObject root = new JsonObject();
        root.addProperty("_comment_death",
                "MORT DU FAMILIER. Un familier mort reste equipe : son maitre doit le "
                + "desequiper lui-meme s'il veut en invoquer un autre. Sa progression n'est "
                + "JAMAIS perdue, seul l'acces est bloque.");
        root.addProperty("_comment_environmental_immunity",
                "A true, le familier ne prend de degats que si une creature les lui inflige : "
                + "monstre, joueur, ou son propre maitre. Il ignore la chute, la lave, le feu, "
                + "la noyade, la suffocation, le gel et le vide. Les commandes d'administration "
                + "comme /kill fonctionnent toujours. Mettre a false pour une mort entierement "
                + "vanilla.");
        root.addProperty(KEY_ENV_IMMUNITY, DEFAULT_ENV_IMMUNITY);
        root.addProperty("_comment_costs",
                "PRIX DU MAITRE DES FAMILIERS. Exprimes dans la monnaie active : Valens si "
                + "Calnotia RPG Leveling en a, emeraudes sinon. Le rapport entre les deux chiffres "
                + "est le vrai reglage : soigner doit toujours revenir moins cher que "
                + "ressusciter, sinon les joueurs laisseront mourir leurs familiers.");
        root.addProperty("_comment_revive_cost",
                "Cout fixe d'une resurrection. Rend 100 pour cent de la vie. Aucun lien avec "
                + "la rarete de la carte ni avec le niveau du familier.");
        root.addProperty(KEY_REVIVE_COST, DEFAULT_REVIVE_COST);
        root.addProperty("_comment_heal_cost_per_health_point",
                "Cout par point de vie manquant. Un familier de 20 PV tombe a 8 PV coute donc "
                + "12 fois cette valeur. Attention : le prix monte mecaniquement avec la "
                + "puissance du familier, puisqu'un familier plus resistant a plus de points "
                + "a rendre.");
        root.addProperty(KEY_HEAL_COST_PER_HP, DEFAULT_HEAL_COST_PER_HP);
        root.addProperty("_comment_revival_vial_health_percent",
                "Fiole de Renaissance (objet Commun) : pourcentage de la vie rendue au "
                + "familier ramene a la vie. Entre 1 et 100.");
        root.addProperty(KEY_REVIVAL_VIAL_HEALTH, DEFAULT_REVIVAL_VIAL_HEALTH);
        return root;
    }

    public static void load() {
        try {
            JsonObject root = JsonConfigManager.readJson(FILE_NAME);
            JsonObject defaults = buildDefaults();
            // Returns true only when keys were added. Existing values in the file are kept, and
            // the file is rewritten only in that case.
            boolean modified = JsonConfigManager.mergeMissingFields(root, defaults);
            if (modified) {
                JsonConfigManager.writeJson(FILE_NAME, root);
            }
            environmentalImmunity = JsonConfigManager.read(root, KEY_ENV_IMMUNITY,
                    JsonElement::getAsBoolean, DEFAULT_ENV_IMMUNITY);
            reviveCost = JsonConfigManager.read(root, KEY_REVIVE_COST,
                    JsonElement::getAsLong, DEFAULT_REVIVE_COST);
            healCostPerHealthPoint = JsonConfigManager.read(root, KEY_HEAL_COST_PER_HP,
                    JsonElement::getAsDouble, DEFAULT_HEAL_COST_PER_HP);
            // Clamps to 1–100, so 0 becomes 1 and 150 becomes 100.
            revivalVialHealthPercent = Math.max(1, Math.min(100, JsonConfigManager.read(root,
                    KEY_REVIVAL_VIAL_HEALTH, JsonElement::getAsInt, DEFAULT_REVIVAL_VIAL_HEALTH)));
            // Negative prices are floored to zero after reading.
            if (reviveCost < 0) reviveCost = 0;
            if (healCostPerHealthPoint < 0) healCostPerHealthPoint = 0d;
        } catch (Exception e) {
            // Fields assigned before the exception keep their new values, and later ones keep
            // their previous values.
            e.printStackTrace();
        }
    }

    /** Vrai si le familier ignore les dégâts d'environnement. */
    public static boolean isEnvironmentalImmunityEnabled() {
        return environmentalImmunity;
    }

    /** Pourcentage de la vie rendue par une Fiole de Renaissance, entre 1 et 100. */
    public static int getRevivalVialHealthPercent() {
        return revivalVialHealthPercent;
    }

    /** Le prix fixe d'une resurrection, en unités de la monnaie active. */
    public static long getReviveCost() {
        return reviveCost;
    }

    /**
     * Prix des soins : points de vie manquants multipliés par le prix par point,
     * arrondi vers le haut. Zéro si rien ne manque.
     */
    public static long getHealCost(ItemStack cardStack) {
        // A full-health pet yields 0 or less here, which returns a price of zero.
        double missing = PetHealthProvider.getMissingHealth(cardStack);
        if (missing <= 0d) {
            return 0L;
        }
        // Rounds up. 12 missing × 4.5 is exactly 54, while 3.3 missing × 4.5 = 14.85 becomes 15.
        return (long) Math.ceil(missing * healCostPerHealthPoint);
    }

    /**
     * Static-only holder, never instantiated.
     */
    private PetDeathConfigLoader() {}
}
