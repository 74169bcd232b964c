/*
 * Gives the built-in "stray" card its data purely through PetCardDefinition's constructor: an id,
 * an EntityType constant, the STRAY_PET holder, a name key, COMMUN_RARE rarity, the number 5, nine
 * stat values and two tooltip keys. No gear hook is overridden, so anchors, yaw and scale come
 * from the base class.
 */
package com.calnotia.aylelrpgpets.card.builtin;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.card.PetCardDefinition;
import com.calnotia.aylelrpgpets.entity.ModPetEntities;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public class StrayPetCardDefinition extends PetCardDefinition {
    public StrayPetCardDefinition() {
        // DEXTERITE at 14 is the largest stat value among these cards; Map.ofEntries throws on a
        // repeated key, and List.of keeps the tooltip keys in the order written.
        super(
                "stray",
                EntityType.f_20481_,
                ModPetEntities.STRAY_PET,
                "aylelrpgpets.card.stray.name",
                PetTooltipStyle.Rarity.COMMUN_RARE,
                5,
                Map.ofEntries(
                        Map.entry(PetStatType.FORCE, 0),
                        Map.entry(PetStatType.VITALITE, 4),
                        Map.entry(PetStatType.INTELLIGENCE, 0),
                        Map.entry(PetStatType.SAGESSE, 0),
                        Map.entry(PetStatType.VOLONTE, 0),
                        Map.entry(PetStatType.AGILITE, 5),
                        Map.entry(PetStatType.DEXTERITE, 14),
                        Map.entry(PetStatType.VITESSE, 2),
                        Map.entry(PetStatType.CHANCE, 1)
                ),
                        List.of(
                                        "tooltip.aylelrpgpets.card.stray.rp.1",
                                        "tooltip.aylelrpgpets.card.stray.rp.2"  )
        );
    }

}
