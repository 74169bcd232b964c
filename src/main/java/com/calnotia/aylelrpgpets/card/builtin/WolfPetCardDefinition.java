/*
 * Sets up the built-in "wolf" card with an id, an EntityType constant, the WOLF_PET holder, COMMUN
 * rarity, the number 3, nine stat values and two tooltip keys passed to PetCardDefinition. Its
 * gear-view overrides return fixed anchor pairs, a yaw of 50 and a scale of 0.75 in place of the
 * base class values.
 */
package com.calnotia.aylelrpgpets.card.builtin;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.card.PetCardDefinition;
import com.calnotia.aylelrpgpets.entity.ModPetEntities;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public class WolfPetCardDefinition extends PetCardDefinition {
    public WolfPetCardDefinition() {
        // AGILITE at 8 is the highest stat here; a stat key repeated in Map.ofEntries would throw
        // when the card is built.
        super(
                "wolf",
                EntityType.f_20499_,
                ModPetEntities.WOLF_PET,
                "aylelrpgpets.card.wolf.name",
                PetTooltipStyle.Rarity.COMMUN,
                3,
                Map.ofEntries(
                        Map.entry(PetStatType.FORCE, 5),
                        Map.entry(PetStatType.VITALITE, 4),
                        Map.entry(PetStatType.INTELLIGENCE, 0),
                        Map.entry(PetStatType.SAGESSE, 0),
                        Map.entry(PetStatType.VOLONTE, 0),
                        Map.entry(PetStatType.AGILITE, 8),
                        Map.entry(PetStatType.DEXTERITE, 1),
                        Map.entry(PetStatType.VITESSE, 4),
                        Map.entry(PetStatType.CHANCE, 1)
                ),
                        List.of(
                                        "tooltip.aylelrpgpets.card.wolf.rp.1",
                                        "tooltip.aylelrpgpets.card.wolf.rp.2"  )
                                );
    }

    /**
     * Six pairs; the second values climb from 0.22 to 0.96 over the first four, then the last two
     * fall back to 0.90 and 0.88.
     */
    private static final float[] GEAR_ANCHORS = {
            0.30f, 0.22f,
            0.48f, 0.40f,
            0.66f, 0.72f,
            0.66f, 0.96f,
            0.42f, 0.90f,
            0.30f, 0.88f
    };

    /**
     * Returns the same static array on every call, so a caller that writes to it changes it for
     * all instances.
     */
    @Override
    public float[] getGearAnchors() {
        return GEAR_ANCHORS;
    }

    /**
     * 50 is the largest yaw set by the cards here, which use values from 20 to 50.
     */
    @Override
    public float getGearViewYaw() {
        return 50.0f;
    }

    @Override
    public float getGearViewScale() {
        return 0.75f;
    }
}
