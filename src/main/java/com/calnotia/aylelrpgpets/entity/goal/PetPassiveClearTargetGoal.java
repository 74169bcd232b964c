package com.calnotia.aylelrpgpets.entity.goal;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/**
 * Annule la cible en cours dès qu'elle est morte ou que le mode du pet est PASSIF.
 */
public class PetPassiveClearTargetGoal extends Goal {

    private final IPetEntity pet;
    private final Mob mob;

    public PetPassiveClearTargetGoal(IPetEntity pet) {
        this.pet = pet;
        this.mob = pet.asMob();
        this.m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity current = mob.m_5448_();
        if (current == null) return false;
        if (!current.m_6084_() || pet.getPetAiMode() == PetAiMode.PASSIF) {
            mob.m_6710_(null);
        }
        // The target is cleared as a side effect of this check. Because the goal never starts, it
        // never holds the TARGET flag against other target goals.
        return false; // ne jamais "démarrer" ce goal, juste annuler la cible
    }
}
