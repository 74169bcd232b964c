package com.calnotia.aylelrpgpets.entity.goal;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.config.PetBehaviorConfigLoader;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/**
 * Équivalent de {@link net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal}
 * adapté à IPetEntity :
 * - s'active dans {@link #m_8036_()} : si le propriétaire vient d'être blessé par une entité,
 * ce pet cible cette entité (une seule fois par coup reçu).
 * - ne fait rien en mode PASSIF.
 * - exclut les alliés du propriétaire, le propriétaire lui-même et les pets du même propriétaire ;
 * les joueurs et les pets d'autres joueurs ne sont visés que si le PvP des pets est activé.
 */
public class PetOwnerHurtByTargetGoal extends Goal {

    private final IPetEntity pet;
    private final Mob mob;
    private LivingEntity attacker;
    private int lastHurtTimestamp;

    public PetOwnerHurtByTargetGoal(IPetEntity pet) {
        this.pet = pet;
        this.mob = pet.asMob();
        // Only the TARGET flag is set, so this goal competes with other targeting goals but not
        // with movement or look goals.
        this.m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (pet.getPetAiMode() == PetAiMode.PASSIF) return false;

        Player owner = pet.getPetOwner();
        if (owner == null) return false;

        LivingEntity aggressor = owner.m_21188_();
        if (aggressor == null) return false;

        int timestamp = owner.m_21213_();
        // Each recorded hit is acted on at most once, so the pet can later drop or change this
        // target without the same hit pulling it back.
        if (timestamp == lastHurtTimestamp) return false;

        // Un agresseur invalide (allié, propriétaire, pet du même propriétaire, etc.)
        // consomme quand même le coup : il ne sera pas réévalué.
        if (!isValidAggressor(aggressor, owner)) {
            lastHurtTimestamp = timestamp;
            return false;
        }

        attacker = aggressor;
        lastHurtTimestamp = timestamp;
        return true;
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(attacker);
    }

    /**
     * Le goal s'arrête dès que la cible est posée.
     */
    @Override
    public boolean m_8045_() {
        return false;
    }

    private boolean isValidAggressor(LivingEntity aggressor, Player owner) {
        if (aggressor == mob) return false;
        if (!aggressor.m_6084_()) return false;
        // The owner is matched by UUID, not by reference.
        if (aggressor.m_20148_().equals(owner.m_20148_())) return false;

        if (pet.isAllyOfPetOwner(aggressor)) return false;

        // Pets are checked before players, so a pet of the same owner is refused even when pet PvP
        // is on.
        if (aggressor instanceof IPetEntity otherPet) {
            if (pet.hasSamePetOwnerAs(otherPet)) return false;
            return PetBehaviorConfigLoader.isPetsParticipateInPvpEnabled();
        }

        if (aggressor instanceof Player) {
            return PetBehaviorConfigLoader.isPetsParticipateInPvpEnabled();
        }

        return true;
    }
}
