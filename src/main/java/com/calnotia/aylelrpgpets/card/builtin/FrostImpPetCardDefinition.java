/*
 * Sets up the built-in "frost_imp" card, a RARE card with the number 12, through
 * PetCardDefinition's constructor. Unlike the two-key cards, it passes three tooltip keys, the
 * last ending in "ability". It also overrides the gear-view hooks so that the base class takes
 * anchor pairs, a yaw of 20 and a scale of 0.80 from this class.
 */
package com.calnotia.aylelrpgpets.card.builtin;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.card.PetCardDefinition;
import com.calnotia.aylelrpgpets.entity.ModPetEntities;

import java.util.List;
import java.util.Map;

public class FrostImpPetCardDefinition extends PetCardDefinition {
    public FrostImpPetCardDefinition() {
        // get() is called on FROST_IMP_PET for the entity type while the same holder is passed
        // unread as the next argument, so that holder must be resolvable when this constructor
        // runs.
        super(
                "frost_imp",
                ModPetEntities.FROST_IMP_PET.get(),
                ModPetEntities.FROST_IMP_PET,
                "aylelrpgpets.card.frost_imp.name",
                PetTooltipStyle.Rarity.RARE,
                12,
                Map.ofEntries(
                        Map.entry(PetStatType.FORCE, 8),
                        Map.entry(PetStatType.VITALITE, 9),
                        Map.entry(PetStatType.INTELLIGENCE, 0),
                        Map.entry(PetStatType.SAGESSE, 0),
                        Map.entry(PetStatType.VOLONTE, 1),
                        Map.entry(PetStatType.AGILITE, 3),
                        Map.entry(PetStatType.DEXTERITE, 4),
                        Map.entry(PetStatType.VITESSE, 2),
                        Map.entry(PetStatType.CHANCE, 2)
                ),
                        List.of(
                                        "tooltip.aylelrpgpets.card.frost_imp.rp.1",
                                        "tooltip.aylelrpgpets.card.frost_imp.rp.2",
                                        "tooltip.aylelrpgpets.card.frost_imp.ability"  )
        );
    }

    /**
     * Six pairs: the first four share 0.50 as the first value, with the second rising 0.14, 0.45,
     * 0.70, 0.95; the last two sit at 0.20 and 0.80.
     */
    private static final float[] GEAR_ANCHORS = {
            0.50f, 0.14f,
            0.50f, 0.45f,
            0.50f, 0.70f,
            0.50f, 0.95f,
            0.20f, 0.52f,
            0.80f, 0.42f
    };

    /**
     * Hands out the one static array, not a copy, so edits by a caller persist across calls and
     * instances.
     */
    @Override
    public float[] getGearAnchors() {
        return GEAR_ANCHORS;
    }

    @Override
    public float getGearViewYaw() {
        return 20.0f;
    }

    @Override
    public float getGearViewScale() {
        return 0.80f;
    }
}
