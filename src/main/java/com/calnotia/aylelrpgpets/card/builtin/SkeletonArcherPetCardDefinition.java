/*
 * Describes the built-in "skeleton_archer" card entirely through PetCardDefinition's constructor:
 * an id, an EntityType constant, the SKELETON_ARCHER_PET holder, a name key, COMMUN rarity, the
 * number 2, nine stat values and two tooltip keys. No gear hook is overridden, so anchors, yaw and
 * scale come from the base class.
 */
package com.calnotia.aylelrpgpets.card.builtin;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.card.PetCardDefinition;
import com.calnotia.aylelrpgpets.entity.ModPetEntities;

import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

public class SkeletonArcherPetCardDefinition extends PetCardDefinition {
    public SkeletonArcherPetCardDefinition() {
        // DEXTERITE at 12 is the largest value in this map, and five entries are zero but still
        // written out; Map.ofEntries throws if any stat key is repeated.
        super(
                "skeleton_archer",
                EntityType.f_20524_,
                ModPetEntities.SKELETON_ARCHER_PET,
                "aylelrpgpets.card.skeleton_archer.name",
                PetTooltipStyle.Rarity.COMMUN,
                2,
                Map.ofEntries(
                        Map.entry(PetStatType.FORCE, 0),
                        Map.entry(PetStatType.VITALITE, 3),
                        Map.entry(PetStatType.INTELLIGENCE, 0),
                        Map.entry(PetStatType.SAGESSE, 0),
                        Map.entry(PetStatType.VOLONTE, 0),
                        Map.entry(PetStatType.AGILITE, 5),
                        Map.entry(PetStatType.DEXTERITE, 12),
                        Map.entry(PetStatType.VITESSE, 2),
                        Map.entry(PetStatType.CHANCE, 1)
                ),
                        List.of(
                                        "tooltip.aylelrpgpets.card.skeleton_archer.rp.1",
                                        "tooltip.aylelrpgpets.card.skeleton_archer.rp.2"  )
        );
    }

}
