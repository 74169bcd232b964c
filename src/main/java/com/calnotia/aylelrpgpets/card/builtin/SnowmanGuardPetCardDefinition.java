/*
 * Supplies the built-in "snowman_guard" card to PetCardDefinition with COMMUN rarity, the number
 * 10, nine stat values and three tooltip keys ending in an "ability" key. It overrides the
 * gear-view hooks so that anchor pairs, a yaw of 20 and a scale of 0.80 come from here rather than
 * the base class.
 */
package com.calnotia.aylelrpgpets.card.builtin;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.card.PetCardDefinition;
import com.calnotia.aylelrpgpets.entity.ModPetEntities;

import java.util.List;
import java.util.Map;

public class SnowmanGuardPetCardDefinition extends PetCardDefinition {
    public SnowmanGuardPetCardDefinition() {
        // SNOWMAN_GUARD_PET.get() is evaluated when the card is constructed to get the entity
        // type; VITALITE at 10 is the largest stat, and Map.ofEntries throws on a repeated key.
        super(
                "snowman_guard",
                ModPetEntities.SNOWMAN_GUARD_PET.get(),
                ModPetEntities.SNOWMAN_GUARD_PET,
                "aylelrpgpets.card.snowman_guard.name",
                PetTooltipStyle.Rarity.COMMUN,
                10,
                Map.ofEntries(
                        Map.entry(PetStatType.FORCE, 6),
                        Map.entry(PetStatType.VITALITE, 10),
                        Map.entry(PetStatType.INTELLIGENCE, 0),
                        Map.entry(PetStatType.SAGESSE, 0),
                        Map.entry(PetStatType.VOLONTE, 2),
                        Map.entry(PetStatType.AGILITE, 0),
                        Map.entry(PetStatType.DEXTERITE, 3),
                        Map.entry(PetStatType.VITESSE, 1),
                        Map.entry(PetStatType.CHANCE, 1)
                ),
                        List.of(
                                        "tooltip.aylelrpgpets.card.snowman_guard.rp.1",
                                        "tooltip.aylelrpgpets.card.snowman_guard.rp.2",
                                        "tooltip.aylelrpgpets.card.snowman_guard.ability"  )
        );
    }

    /**
     * Four pairs share 0.50 with the second value at 0.12, 0.50, 0.72, 0.95; the last two are
     * off-centre and unequal, at 0.18 with 0.58 and 0.82 with 0.30.
     */
    private static final float[] GEAR_ANCHORS = {
            0.50f, 0.12f,
            0.50f, 0.50f,
            0.50f, 0.72f,
            0.50f, 0.95f,
            0.18f, 0.58f,
            0.82f, 0.30f
    };

    /**
     * The single static array is returned rather than a copy, so a caller's edits persist for all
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
