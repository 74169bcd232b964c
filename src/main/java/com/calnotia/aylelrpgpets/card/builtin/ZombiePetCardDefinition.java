/*
 * Describes the built-in "zombie" card only through PetCardDefinition's constructor: an id, an
 * EntityType constant, the ZOMBIE_PET holder, a name key, BASIQUE rarity, the number 1, nine stat
 * values and two tooltip keys. No gear hook is overridden, so anchors, yaw and scale come from the
 * base class.
 */
package com.calnotia.aylelrpgpets.card.builtin;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.card.PetCardDefinition;
import com.calnotia.aylelrpgpets.entity.ModPetEntities;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public class ZombiePetCardDefinition extends PetCardDefinition {
    public ZombiePetCardDefinition() {
        // VITALITE at 10 is the largest value and five stats are zero but still listed;
        // Map.ofEntries throws if any key is repeated.
        super(
                "zombie",
                EntityType.f_20501_,
                ModPetEntities.ZOMBIE_PET,
                "aylelrpgpets.card.zombie.name",
                PetTooltipStyle.Rarity.BASIQUE,
                1,
                Map.ofEntries(
                        Map.entry(PetStatType.FORCE, 5),
                        Map.entry(PetStatType.VITALITE, 10),
                        Map.entry(PetStatType.INTELLIGENCE, 0),
                        Map.entry(PetStatType.SAGESSE, 0),
                        Map.entry(PetStatType.VOLONTE, 0),
                        Map.entry(PetStatType.AGILITE, 0),
                        Map.entry(PetStatType.DEXTERITE, 4),
                        Map.entry(PetStatType.VITESSE, 0),
                        Map.entry(PetStatType.CHANCE, 1)
                ),
                        List.of(
                                        "tooltip.aylelrpgpets.card.zombie.rp.1",
                                        "tooltip.aylelrpgpets.card.zombie.rp.2"  )
        );
    }

}
