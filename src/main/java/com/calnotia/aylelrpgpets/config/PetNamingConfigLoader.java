package com.calnotia.aylelrpgpets.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Configuration du renommage des familiers.
 *
 * <p>Le nom d'un familier est inscrit SUR LA CARTE, jamais sur la créature :
 * il survit donc à la mort, à la déconnexion, au changement de dimension et
 * une carte vendue emporte son nom. Ce fichier ne fixe qu'un coût et une
 * longueur maximale.</p>
 *
 * <p>Le coût est FIXE et ne dépend ni de la rareté de la carte ni du niveau du
 * familier. Il est prélevé dans la monnaie active (Valens avec le
 * Leveling, émeraudes sans).</p>
 */
public class PetNamingConfigLoader {

    private static final String FILE_NAME = "pet_naming_config.json";

    private static final String KEY_RENAME_COST = "rename_cost";
    private static final String KEY_MAX_LENGTH = "max_name_length";

    /** Coût par défaut d'un renommage, dans la monnaie active. */
    private static final long DEFAULT_RENAME_COST = 750L;

    /** Longueur maximale par défaut d'un nom. */
    private static final int DEFAULT_MAX_LENGTH = 30;

    /** Plafond absolu, quelle que soit la valeur inscrite dans le json. */
    private static final int HARD_MAX_LENGTH = 64;

    private static long renameCost = DEFAULT_RENAME_COST;
    private static int maxNameLength = DEFAULT_MAX_LENGTH;

    private static JsonObject buildDefaults() {
        JsonObject root = new JsonObject();

        root.addProperty("_comment_naming",
                "RENOMMAGE DES FAMILIERS. Le nom est inscrit sur la CARTE, pas sur la creature : "
                        + "il survit a la mort, a la deconnexion et au changement de dimension. "
                        + "Une carte vendue emporte son nom.");

        root.addProperty("_comment_rename_cost",
                "Cout fixe d'un renommage, dans la monnaie active : Valens si Calnotia RPG Leveling "
                        + "en a, emeraudes sinon. Aucun lien avec la rarete de la carte ni avec le "
                        + "niveau du familier. Mettre a 0 pour un renommage gratuit.");
        // Stored as a long, and read back with getAsLong.
        root.addProperty(KEY_RENAME_COST, DEFAULT_RENAME_COST);

        root.addProperty("_comment_max_name_length",
                "Nombre maximum de caracteres d'un nom. Un nom plus long est tronque par le "
                        + "serveur, jamais refuse. Plafond absolu de " + HARD_MAX_LENGTH
                        + " quelle que soit la valeur inscrite ici.");
        root.addProperty(KEY_MAX_LENGTH, DEFAULT_MAX_LENGTH);

        return root;
    }

    public static void load() {
        try {
            JsonObject existing = JsonConfigManager.readJson(FILE_NAME);
            JsonObject defaults = buildDefaults();
            boolean modified = JsonConfigManager.mergeMissingFields(existing, defaults);
            if (modified) {
                JsonConfigManager.writeJson(FILE_NAME, existing);
            }

            // Merging normally guarantees both keys exist. The fallbacks cover a merge that leaves
            // one out.
            renameCost = JsonConfigManager.read(existing, KEY_RENAME_COST,
                    JsonElement::getAsLong, DEFAULT_RENAME_COST);
            maxNameLength = JsonConfigManager.read(existing, KEY_MAX_LENGTH,
                    JsonElement::getAsInt, DEFAULT_MAX_LENGTH);

            // A negative cost makes renaming free instead of paying the player.
            if (renameCost < 0L) {
                renameCost = 0L;
            }
            // A length below 1 falls back to the default of 30, not to 1: 0 gives 30.
            if (maxNameLength < 1) {
                maxNameLength = DEFAULT_MAX_LENGTH;
            }
            // Values above 64 are capped: 100 gives 64.
            if (maxNameLength > HARD_MAX_LENGTH) {
                maxNameLength = HARD_MAX_LENGTH;
            }
        } catch (Exception e) {
            // On an exception, fields not yet assigned keep their previous values.
            e.printStackTrace();
        }
    }

    /** Coût d'un renommage, dans la monnaie active du joueur. */
    public static long getRenameCost() {
        return renameCost;
    }

    /** Longueur maximale d'un nom, en caractères. */
    public static int getMaxNameLength() {
        return maxNameLength;
    }

    private PetNamingConfigLoader() {}
}
