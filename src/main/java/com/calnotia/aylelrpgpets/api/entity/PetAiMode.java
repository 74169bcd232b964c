package com.calnotia.aylelrpgpets.api.entity;

/**
 * Modes d'IA d'un pet : {@link #ATTAQUE}, {@link #DEFENSE}, {@link #PASSIF}.
 *
 * <p>Les clés de traduction sont exposées pour l'affichage UI. La sérialisation
 * en NBT utilise {@link Enum#name()}.</p>
 */
public enum PetAiMode {

    /**
     * Constant names are what the NBT stores. Renaming one makes saved pets load as DEFAUT.
     */
    ATTAQUE ("aylelrpgpets.pet.mode.attack"),
    DEFENSE("aylelrpgpets.pet.mode.defense"),
    PASSIF ("aylelrpgpets.pet.mode.passive");

    /** Mode par défaut appliqué quand un NBT ne contient pas de valeur. */
    public static final PetAiMode DEFAUT = DEFENSE;

    private final String translationKey;

    PetAiMode(String translationKey) {
        this.translationKey = translationKey;
    }

    /** Clé de traduction à utiliser dans l'UI joueur. */
    public String getTranslationKey() {
        return translationKey;
    }

    /**
     * Parse un nom sauvegardé (NBT) en mode. Renvoie {@link #DEFAUT} si la valeur
     * est absente ou inconnue.
     */
    public static PetAiMode fromSavedName(String savedName) {
        if (savedName == null) return DEFAUT;
        for (PetAiMode m : values()) {
            // The match is exact and case-sensitive, so "defense" also falls back to DEFAUT.
            if (m.name().equals(savedName)) return m;
        }
        return DEFAUT;
    }

    /** Forme sérialisée pour le NBT — identique à {@link #name()}. */
    public String toSavedName() {
        return name();
    }
}
