/*
 * Builds the built-in "drowned" card only through PetCardDefinition's constructor: an id, an
 * EntityType constant, the DROWNED_PET holder, a name key, BASIQUE rarity, the number 6, nine stat
 * values and two tooltip keys. No gear hook is overridden, so anchors, yaw and scale all come from
 * the base class.
 */
package com.calnotia.aylelrpgpets.card.builtin;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.card.PetCardDefinition;
import com.calnotia.aylelrpgpets.entity.ModPetEntities;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public class DrownedPetCardDefinition extends PetCardDefinition {
    public DrownedPetCardDefinition() {
        // Map.ofEntries builds an unmodifiable map and throws if a stat key appears twice, so a
        // duplicated entry fails as soon as the card is constructed; List.of keeps the tooltip
        // keys in the order written.
        super(
                "drowned",
                EntityType.f_20562_,
                ModPetEntities.DROWNED_PET,
                "aylelrpgpets.card.drowned.name",
                PetTooltipStyle.Rarity.BASIQUE,
                6,
                Map.ofEntries(
                        Map.entry(PetStatType.FORCE, 0),
                        Map.entry(PetStatType.VITALITE, 8),
                        Map.entry(PetStatType.INTELLIGENCE, 7),
                        Map.entry(PetStatType.SAGESSE, 4),
                        Map.entry(PetStatType.VOLONTE, 0),
                        Map.entry(PetStatType.AGILITE, 0),
                        Map.entry(PetStatType.DEXTERITE, 0),
                        Map.entry(PetStatType.VITESSE, 0),
                        Map.entry(PetStatType.CHANCE, 1)
                ),
                        List.of(
                                        "tooltip.aylelrpgpets.card.drowned.rp.1",
                                        "tooltip.aylelrpgpets.card.drowned.rp.2"  )
        );
    }
}
