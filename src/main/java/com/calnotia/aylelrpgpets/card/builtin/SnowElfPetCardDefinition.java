/*
 * Fills the built-in "snow_elf" card with constant data for PetCardDefinition: LEGENDAIRE rarity,
 * the number 11, nine stat values and three tooltip keys, the last an "ability" key. Its gear-view
 * overrides supply anchor pairs, a yaw of 20 and a scale of 0.75, which the base class then reads
 * instead of its own.
 */
package com.calnotia.aylelrpgpets.card.builtin;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.card.PetCardDefinition;
import com.calnotia.aylelrpgpets.entity.ModPetEntities;

import java.util.List;
import java.util.Map;

public class SnowElfPetCardDefinition extends PetCardDefinition {
    public SnowElfPetCardDefinition() {
        // The entity type is read by calling get() on SNOW_ELF_PET at construction, while the same
        // holder is also passed unread; INTELLIGENCE at 11 is the highest stat here.
        super(
                "snow_elf",
                ModPetEntities.SNOW_ELF_PET.get(),
                ModPetEntities.SNOW_ELF_PET,
                "aylelrpgpets.card.snow_elf.name",
                PetTooltipStyle.Rarity.LEGENDAIRE,
                11,
                Map.ofEntries(
                        Map.entry(PetStatType.FORCE, 0),
                        Map.entry(PetStatType.VITALITE, 5),
                        Map.entry(PetStatType.INTELLIGENCE, 11),
                        Map.entry(PetStatType.SAGESSE, 8),
                        Map.entry(PetStatType.VOLONTE, 4),
                        Map.entry(PetStatType.AGILITE, 0),
                        Map.entry(PetStatType.DEXTERITE, 0),
                        Map.entry(PetStatType.VITESSE, 1),
                        Map.entry(PetStatType.CHANCE, 3)
                ),
                        List.of(
                                        "tooltip.aylelrpgpets.card.snow_elf.rp.1",
                                        "tooltip.aylelrpgpets.card.snow_elf.rp.2",
                                        "tooltip.aylelrpgpets.card.snow_elf.ability"  )
        );
    }

    /**
     * The first four pairs share 0.50 and step their second value by 0.28 each (0.10, 0.38, 0.66,
     * 0.94); the last two sit at 0.22 and 0.80.
     */
    private static final float[] GEAR_ANCHORS = {
            0.50f, 0.10f,
            0.50f, 0.38f,
            0.50f, 0.66f,
            0.50f, 0.94f,
            0.22f, 0.48f,
            0.80f, 0.40f
    };

    /**
     * Gives back the static array itself, so any change made through it is seen by every later
     * caller.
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
        return 0.75f;
    }
}
