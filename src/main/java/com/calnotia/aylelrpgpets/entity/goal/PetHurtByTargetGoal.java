/*
 * Retaliation goal for any mode except PASSIF. When the pet has no live target, the entity from
 * m_21188_ becomes its target, provided it is a valid aggressor. The target is set once in
 * m_8056_, and m_8045_ returns false.
 */
package com.calnotia.aylelrpgpets.entity.goal;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.config.PetBehaviorConfigLoader;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class PetHurtByTargetGoal extends Goal {

    private final IPetEntity pet;
    private final Mob mob;
    private LivingEntity attacker;

    public PetHurtByTargetGoal(IPetEntity pet) {
        this.pet = pet;
        this.mob = pet.asMob();
        this.m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (pet.getPetAiMode() == PetAiMode.PASSIF) return false;

        LivingEntity current = mob.m_5448_();
        if (current != null && current.m_6084_()) return false;

        LivingEntity aggressor = mob.m_21188_();
        if (aggressor == null) return false;
        if (!isValidAggressor(aggressor)) return false;

        // Kept for m_8056_, which applies it right after this check succeeds.
        this.attacker = aggressor;
        return true;
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(attacker);
    }

    @Override
    public boolean m_8045_() {
        return false;
    }

    private boolean isValidAggressor(LivingEntity aggressor) {
        if (aggressor == mob) return false;
        if (!aggressor.m_6084_()) return false;
        if (pet.isPetOwner(aggressor)) return false;
        if (pet.isAllyOfPetOwner(aggressor)) return false;

        // A pet with the same owner is never retaliated against. Other pets, like players, are
        // only fought when the PvP config allows it.
        if (aggressor instanceof IPetEntity otherPet) {
            if (pet.hasSamePetOwnerAs(otherPet)) return false;
            return PetBehaviorConfigLoader.isPetsParticipateInPvpEnabled();
        }

        if (aggressor instanceof Player) {
            return PetBehaviorConfigLoader.isPetsParticipateInPvpEnabled();
        }
        // Any other living aggressor is accepted, whether it is an Enemy or not.
        return true;
    }
}
