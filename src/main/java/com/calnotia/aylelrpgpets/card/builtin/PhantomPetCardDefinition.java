/*
 * Defines the built-in "phantom" card: an id, an EntityType constant, the PHANTOM_PET holder,
 * COMMUN rarity, the number 8, nine stat values and two tooltip keys all go to PetCardDefinition's
 * constructor. Its three gear-view overrides return fixed anchors, a yaw of 35 and a scale of
 * 0.35, which replace the base class values.
 */
package com.calnotia.aylelrpgpets.card.builtin;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.card.PetCardDefinition;
import com.calnotia.aylelrpgpets.entity.ModPetEntities;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public class PhantomPetCardDefinition extends PetCardDefinition {
    public PhantomPetCardDefinition() {
        // Map.ofEntries rejects a repeated stat key with an exception at construction time, and
        // the zero-free spread here runs from 1 to 5 per stat.
        super(
                "phantom",
                EntityType.f_20509_,
                ModPetEntities.PHANTOM_PET,
                "aylelrpgpets.card.phantom.name",
                PetTooltipStyle.Rarity.COMMUN,
                8,
                Map.ofEntries(
                        Map.entry(PetStatType.FORCE, 3),
                        Map.entry(PetStatType.VITALITE, 5),
                        Map.entry(PetStatType.INTELLIGENCE, 1),
                        Map.entry(PetStatType.SAGESSE, 1),
                        Map.entry(PetStatType.VOLONTE, 1),
                        Map.entry(PetStatType.AGILITE, 2),
                        Map.entry(PetStatType.DEXTERITE, 4),
                        Map.entry(PetStatType.VITESSE, 3),
                        Map.entry(PetStatType.CHANCE, 3)
                ),
                        List.of(
                                        "tooltip.aylelrpgpets.card.phantom.rp.1",
                                        "tooltip.aylelrpgpets.card.phantom.rp.2"  )
        );
    }

    /**
     * The first four pairs step their first value by 0.10 (0.42, 0.52, 0.62, 0.72); the last two
     * share a second value of 0.35 at 0.80 and 0.20.
     */
    private static final float[] GEAR_ANCHORS = {
            0.42f, 0.40f,
            0.52f, 0.50f,
            0.62f, 0.55f,
            0.72f, 0.60f,
            0.80f, 0.35f,
            0.20f, 0.35f
    };

    /**
     * The same static array is returned on every call, so a caller that changes it affects all
     * later reads.
     */
    @Override
    public float[] getGearAnchors() {
        return GEAR_ANCHORS;
    }

    @Override
    public float getGearViewYaw() {
        return 35.0f;
    }

    /**
     * 0.35 is the smallest of the scales set by the cards here, which use 0.35 to 0.85.
     */
    @Override
    public float getGearViewScale() {
        return 0.35f;
    }
}
