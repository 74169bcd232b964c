/*
 * Declares the built-in "aurora_reindeer" card by passing fixed data to PetCardDefinition's
 * constructor: an id, an entity type, its holder, a name key, the LEGENDAIRE rarity, the number 9,
 * nine stat values and two tooltip keys. It also overrides the three gear-view hooks with
 * constants, so the base class reads anchor positions, a yaw and a scale from here instead of its
 * own.
 */
package com.calnotia.aylelrpgpets.card.builtin;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.card.PetCardDefinition;
import com.calnotia.aylelrpgpets.entity.ModPetEntities;

import java.util.List;
import java.util.Map;

public class AuroraReindeerPetCardDefinition extends PetCardDefinition {
    public AuroraReindeerPetCardDefinition() {
        // The entity type comes from calling get() on the same holder passed as the next argument,
        // so it is read when this card is built, while the holder itself is passed unread.
        super(
                "aurora_reindeer",
                ModPetEntities.AURORA_REINDEER_PET.get(),
                ModPetEntities.AURORA_REINDEER_PET,
                "aylelrpgpets.card.aurora_reindeer.name",
                PetTooltipStyle.Rarity.LEGENDAIRE,
                9,
                Map.ofEntries(
                        Map.entry(PetStatType.FORCE, 0),
                        Map.entry(PetStatType.VITALITE, 10),
                        Map.entry(PetStatType.INTELLIGENCE, 7),
                        Map.entry(PetStatType.SAGESSE, 5),
                        Map.entry(PetStatType.VOLONTE, 7),
                        Map.entry(PetStatType.AGILITE, 0),
                        Map.entry(PetStatType.DEXTERITE, 1),
                        Map.entry(PetStatType.VITESSE, 2),
                        Map.entry(PetStatType.CHANCE, 0)
                ),
                        List.of(
                                        "tooltip.aylelrpgpets.card.aurora_reindeer.rp.1",
                                        "tooltip.aylelrpgpets.card.aurora_reindeer.rp.2"  )
        );
    }

    /**
     * Twelve floats written as six pairs, all between 0.12 and 0.95; the field is static, so every
     * instance shares this one array.
     */
    private static final float[] GEAR_ANCHORS = {
            0.30f, 0.38f,
            0.48f, 0.58f,
            0.66f, 0.62f,
            0.50f, 0.95f,
            0.78f, 0.22f,
            0.22f, 0.12f
    };

    /**
     * Returns the shared array itself rather than a copy, so a caller that writes into it changes
     * the anchors for every later call.
     */
    @Override
    public float[] getGearAnchors() {
        return GEAR_ANCHORS;
    }

    @Override
    public float getGearViewYaw() { return 40.0f; }

    @Override
    public float getGearViewScale() { return 0.55f; }
}
