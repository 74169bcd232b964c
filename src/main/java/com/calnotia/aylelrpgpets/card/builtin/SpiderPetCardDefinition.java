/*
 * Defines the built-in "spider" card: an id, an EntityType constant, the SPIDER_PET holder, COMMUN
 * rarity, the number 4, nine stat values and two tooltip keys go to PetCardDefinition. It
 * overrides the anchor and yaw hooks but not the scale, so the scale still comes from the base
 * class.
 */
package com.calnotia.aylelrpgpets.card.builtin;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.card.PetCardDefinition;
import com.calnotia.aylelrpgpets.entity.ModPetEntities;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public class SpiderPetCardDefinition extends PetCardDefinition {
    public SpiderPetCardDefinition() {
        // AGILITE at 7 is the highest value in this map; the zero entries are written out, and a
        // repeated key would make Map.ofEntries throw.
        super(
                "spider",
                EntityType.f_20479_,
                ModPetEntities.SPIDER_PET,
                "aylelrpgpets.card.spider.name",
                PetTooltipStyle.Rarity.COMMUN,
                4,
                Map.ofEntries(
                        Map.entry(PetStatType.FORCE, 5),
                        Map.entry(PetStatType.VITALITE, 4),
                        Map.entry(PetStatType.INTELLIGENCE, 0),
                        Map.entry(PetStatType.SAGESSE, 0),
                        Map.entry(PetStatType.VOLONTE, 0),
                        Map.entry(PetStatType.AGILITE, 7),
                        Map.entry(PetStatType.DEXTERITE, 4),
                        Map.entry(PetStatType.VITESSE, 3),
                        Map.entry(PetStatType.CHANCE, 0)
                ),
                        List.of(
                                        "tooltip.aylelrpgpets.card.spider.rp.1",
                                        "tooltip.aylelrpgpets.card.spider.rp.2"  )
        );
    }

    /**
     * Six pairs; the last three share a second value near the bottom of the range (0.96, 0.92,
     * 0.92), while the first three climb from 0.30 to 0.60.
     */
    private static final float[] GEAR_ANCHORS = {
            0.36f, 0.30f,
            0.60f, 0.35f,
            0.78f, 0.60f,
            0.82f, 0.96f,
            0.62f, 0.92f,
            0.22f, 0.92f
    };

    /**
     * Returns the shared static array itself, so changes by a caller reach every later call.
     */
    @Override
    public float[] getGearAnchors() {
        return GEAR_ANCHORS;
    }

    /**
     * Yaw of 35; without a matching scale override, the base class scale is used with these
     * anchors.
     */
    @Override
    public float getGearViewYaw() {
        return 35.0f;
    }
}
