/*
 * Declares the built-in "soul_tyrant" card only through PetCardDefinition's constructor: an id,
 * the entity type read from SOUL_TYRANT_PET, that holder, a name key, LEGENDAIRE rarity, the
 * number 7, nine stat values and two tooltip keys. No gear hook is overridden, so the base class
 * supplies anchors, yaw and scale.
 */
package com.calnotia.aylelrpgpets.card.builtin;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.card.PetCardDefinition;
import com.calnotia.aylelrpgpets.entity.ModPetEntities;

import java.util.List;
import java.util.Map;

public class SoulTyrantPetCardDefinition extends PetCardDefinition {
    public SoulTyrantPetCardDefinition() {
        // get() is called on the holder while the constructor runs, so it must be resolvable by
        // then; Map.ofEntries throws if a stat key is listed twice.
        super(
                "soul_tyrant",
                ModPetEntities.SOUL_TYRANT_PET.get(),
                ModPetEntities.SOUL_TYRANT_PET,
                "aylelrpgpets.card.soul_tyrant.name",
                PetTooltipStyle.Rarity.LEGENDAIRE,
                7,
                Map.ofEntries(
                        Map.entry(PetStatType.FORCE, 0),
                        Map.entry(PetStatType.VITALITE, 6),
                        Map.entry(PetStatType.INTELLIGENCE, 7),
                        Map.entry(PetStatType.SAGESSE, 3),
                        Map.entry(PetStatType.VOLONTE, 6),
                        Map.entry(PetStatType.AGILITE, 7),
                        Map.entry(PetStatType.DEXTERITE, 0),
                        Map.entry(PetStatType.VITESSE, 3),
                        Map.entry(PetStatType.CHANCE, 0)
                ),
                        List.of(
                                        "tooltip.aylelrpgpets.card.soul_tyrant.rp.1",
                                        "tooltip.aylelrpgpets.card.soul_tyrant.rp.2"  )
        );
    }

}
