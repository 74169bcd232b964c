package com.calnotia.aylelrpgpets.api.type;

import java.util.Locale;

/**
 * Les 9 types de stats d'un familier.
 * Chaque stat possède une clé de traduction pour l'affichage.
 */
public enum PetStatType {
    FORCE,
    VITALITE,
    INTELLIGENCE,
    SAGESSE,
    VOLONTE,
    AGILITE,
    DEXTERITE,
    VITESSE,
    CHANCE;

    /** Retourne la clé de traduction de cette stat (ex: aylelrpgpets.stat.force) */
    public String getTranslationKey() {
        // The key is built from the constant name, so renaming a constant also changes its
        // translation key.
        return "aylelrpgpets.stat." + this.name().toLowerCase(Locale.ROOT);
    }
}
