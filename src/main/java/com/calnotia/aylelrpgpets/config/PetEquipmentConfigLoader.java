/*
 * Reads the pet equipment JSON config, adds any default keys missing from it and saves the file
 * only when something was added, then clamps the maximum number of equipped pets and keeps it in a
 * static field that getMaxEquippedPets returns.
 */
package com.calnotia.aylelrpgpets.config;

import com.google.gson.JsonObject;

/**
 * Regles d'equipement des familiers.
 */
public class PetEquipmentConfigLoader {

    private static final String FILE_NAME = "pet_equipment_config.json";

    private static final String KEY_MAX_EQUIPPED = "max_equipped_pets";

    private static final int DEFAULT_MAX_EQUIPPED = 1;

    // Bornes du nombre d'emplacements de familier.
    private static final int MIN_MAX_EQUIPPED = 1;
    private static final int MAX_MAX_EQUIPPED = 5;

    /**
     * Stays 1 until load succeeds; a failed load keeps whatever value was last set.
     */
    private static int maxEquippedPets = DEFAULT_MAX_EQUIPPED;

    /**
     * Un {@code _comment} avant chaque reglage.
     */
    private static JsonObject buildDefaults() {
        JsonObject root = new JsonObject();

        // Added before its setting so the note precedes the value in the object's insertion order.
        root.addProperty("_comment_max_equipped_pets",
                "Nombre de familiers qu'un joueur peut equiper en meme temps. "
                + "Chaque emplacement ajoute son propre jeu de pages dans le "
                + "grimoire. Minimum 1, maximum 5.");
        root.addProperty(KEY_MAX_EQUIPPED, DEFAULT_MAX_EQUIPPED);

        return root;
    }

    public static void load() {
        try {
            JsonObject existing = JsonConfigManager.readJson(FILE_NAME);
            JsonObject defaults = buildDefaults();

            // The file is rewritten only when the merge reports an added field.
            boolean modified = JsonConfigManager.mergeMissingFields(existing, defaults);
            if (modified) {
                JsonConfigManager.writeJson(FILE_NAME, existing);
            }

            if (existing.has(KEY_MAX_EQUIPPED)) {
                int value = existing.get(KEY_MAX_EQUIPPED).getAsInt();
                // Clamps into 1..5, so a stored 8 becomes 5 and 0 or -2 becomes 1.
                maxEquippedPets = Math.max(MIN_MAX_EQUIPPED, Math.min(MAX_MAX_EQUIPPED, value));
            }
        } catch (Exception e) {
            // Any failure, such as a non-numeric value, is only printed, and maxEquippedPets keeps
            // its previous value.
            e.printStackTrace();
        }
    }

    public static int getMaxEquippedPets() {
        return maxEquippedPets;
    }

    /**
     * No instances are made; all state is static.
     */
    private PetEquipmentConfigLoader() {}
}
