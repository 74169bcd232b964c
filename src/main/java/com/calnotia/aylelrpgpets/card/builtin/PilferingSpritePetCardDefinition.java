/*
 * Registers nothing itself; it fills the built-in "pilfering_sprite" card with fixed data for
 * PetCardDefinition: COMMUN_RARE rarity, the number 13, nine stat values and three tooltip keys
 * ending in an "ability" key. The gear-view hooks are overridden to give anchor pairs, a yaw of 20
 * and a scale of 0.85 in place of the base class values.
 */
package com.calnotia.aylelrpgpets.card.builtin;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.card.PetCardDefinition;
import com.calnotia.aylelrpgpets.entity.ModPetEntities;

import java.util.List;
import java.util.Map;

public class PilferingSpritePetCardDefinition extends PetCardDefinition {
    public PilferingSpritePetCardDefinition() {
        // PILFERING_SPRITE_PET.get() supplies the entity type, so the holder has to be resolvable
        // when this constructor runs; the holder itself is passed as the next argument as well.
        super(
                "pilfering_sprite",
                ModPetEntities.PILFERING_SPRITE_PET.get(),
                ModPetEntities.PILFERING_SPRITE_PET,
                "aylelrpgpets.card.pilfering_sprite.name",
                PetTooltipStyle.Rarity.COMMUN_RARE,
                13,
                Map.ofEntries(
                        Map.entry(PetStatType.FORCE, 5),
                        Map.entry(PetStatType.VITALITE, 6),
                        Map.entry(PetStatType.INTELLIGENCE, 0),
                        Map.entry(PetStatType.SAGESSE, 0),
                        Map.entry(PetStatType.VOLONTE, 1),
                        Map.entry(PetStatType.AGILITE, 5),
                        Map.entry(PetStatType.DEXTERITE, 4),
                        Map.entry(PetStatType.VITESSE, 4),
                        Map.entry(PetStatType.CHANCE, 1)
                ),
                        List.of(
                                        "tooltip.aylelrpgpets.card.pilfering_sprite.rp.1",
                                        "tooltip.aylelrpgpets.card.pilfering_sprite.rp.2",
                                        "tooltip.aylelrpgpets.card.pilfering_sprite.ability"  )
        );
    }

    /**
     * Six pairs: four share 0.50 as the first value with the second at 0.12, 0.48, 0.72, 0.95, and
     * the last two mirror each other at 0.20 and 0.80 with the same 0.62.
     */
    private static final float[] GEAR_ANCHORS = {
            0.50f, 0.12f,
            0.50f, 0.48f,
            0.50f, 0.72f,
            0.50f, 0.95f,
            0.20f, 0.62f,
            0.80f, 0.62f
    };

    /**
     * Returns the shared static array directly, so writes by a caller carry over to every
     * instance.
     */
    @Override
    public float[] getGearAnchors() {
        return GEAR_ANCHORS;
    }

    @Override
    public float getGearViewYaw() {
        return 20.0f;
    }

    /**
     * 0.85 is the largest scale set by the cards here.
     */
    @Override
    public float getGearViewScale() {
        return 0.85f;
    }
}
