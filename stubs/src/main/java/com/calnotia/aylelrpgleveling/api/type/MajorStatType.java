// Stand-in for the Leveling mod's MajorStatType: the nine major stats a player or stat carrier spends points in.
package com.calnotia.aylelrpgleveling.api.type;

public enum MajorStatType {
    FORCE,
    VITALITE,
    INTELLIGENCE,
    SAGESSE,
    VOLONTE,
    AGILITE,
    DEXTERITE,
    VITESSE,
    CHANCE;

    public String getTranslationKey() {
        return "aylelrpgleveling.stat." + name().toLowerCase();
    }
}
