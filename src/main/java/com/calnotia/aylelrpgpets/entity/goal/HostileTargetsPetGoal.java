package com.calnotia.aylelrpgpets.entity.goal;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.config.PetBehaviorConfigLoader;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/**
 * Goal "hostiles" : inverse de {@link PetHostileTargetGoal}. Quand activé par
 * la config, permet à une mob hostile de cibler le pet le plus proche à portée
 * de suivi, sauf si un joueur comptable (ni créatif, ni spectateur) est plus
 * proche. La recherche n'a lieu qu'à chaque intervalle de scan ; la cible est
 * abandonnée si le pet sort de portée ou si la mob a été frappée récemment.
 */
public class HostileTargetsPetGoal extends Goal {

    /**
     * Holds no reference to any pet between calls; the only per-mob state is the scan countdown.
     */
    private final Mob mob;
    private int scanCooldown;

    public HostileTargetsPetGoal(Mob mob) {
        this.mob = mob;
        // A random first countdown spreads scans across mobs. For example, an interval of 20 gives
        // a start between 0 and 19. Math.max(1, ...) keeps the bound at 1 or more when the
        // configured interval is zero or negative.
        this.scanCooldown = mob.m_217043_().m_188503_(Math.max(1, PetBehaviorConfigLoader.getHostilesScanIntervalTicks()));
        this.m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (!PetBehaviorConfigLoader.isHostilesTargetPetsEnabled()) {
            return false;
        }

        // Each call spends one tick of the countdown, and a scan runs only once it reaches zero.
        // With an interval of 20, that is one scan every 21 calls.
        if (this.scanCooldown > 0) {
            this.scanCooldown--;
            return false;
        }
        this.scanCooldown = PetBehaviorConfigLoader.getHostilesScanIntervalTicks();

        // A mob hit recently keeps its retaliation target instead of switching to a pet.
        if (wasRecentlyHurt()) {
            return false;
        }

        LivingEntity current = this.mob.m_5448_();
        // Only a target that is still alive blocks the scan. A dead one is replaced.
        if (current != null && current.m_6084_()) {
            // Déjà une cible vivante : on ne l'écrase pas.
            return false;
        }

        return findAndSelectNearestPet();
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = this.mob.m_5448_();
        if (!(target instanceof IPetEntity)) {
            return false;
        }
        if (!target.m_6084_()) {
            return false;
        }
        if (wasRecentlyHurt()) {
            return false;
        }
        double range = getFollowRange();
        // Squared distances avoid a square root. A range of 16 compares against 256.
        return this.mob.m_20280_(target) <= range * range;
    }

    @Override
    public void m_8041_() {
        // The target is cleared only when it is a pet, so a target chosen by another goal is left
        // alone.
        LivingEntity target = this.mob.m_5448_();
        if (target instanceof IPetEntity) {
            this.mob.m_6710_(null);
        }
    }

    private boolean findAndSelectNearestPet() {
        double range = getFollowRange();
        // The box is half as tall as it is wide. A range of 32 grows it by 32 on X and Z but only
        // 16 on Y.
        AABB box = this.mob.m_20191_().m_82377_(range, range / 2.0, range);

        List<LivingEntity> candidates = this.mob.m_9236_().m_6443_(LivingEntity.class, box,
                entity -> entity.m_6084_() && (entity instanceof IPetEntity || isCountablePlayer(entity)));

        if (candidates.isEmpty()) {
            return false;
        }

        LivingEntity nearestPet = null;
        double nearestPetDistSq = Double.MAX_VALUE;
        // Players are never selected. They only set the distance a pet has to beat.
        double nearestPlayerDistSq = Double.MAX_VALUE;
        for (LivingEntity candidate : candidates) {
            double distSq = this.mob.m_20280_(candidate);
            if (candidate instanceof IPetEntity) {
                if (distSq < nearestPetDistSq) {
                    nearestPetDistSq = distSq;
                    nearestPet = candidate;
                }
            } else if (distSq < nearestPlayerDistSq) {
                nearestPlayerDistSq = distSq;
            }
        }

        if (nearestPet == null) {
            return false;
        }

        // Priorité au joueur : si un joueur à portée est plus proche que le
        // pet le plus proche, on laisse le ciblage vanilla (pas d'écrasement de cible).
        if (nearestPlayerDistSq < nearestPetDistSq) {
            return false;
        }

        // Only the nearest pet is checked for line of sight. If it is hidden, no farther pet is
        // tried until the next scan.
        if (!this.mob.m_142582_(nearestPet)) {
            return false;
        }

        this.mob.m_6710_(nearestPet);
        return true;
    }

    private boolean isCountablePlayer(LivingEntity candidate) {
        if (candidate instanceof Player player) {
            return !player.m_7500_() && !player.m_5833_();
        }
        return false;
    }

    private double getFollowRange() {
        return this.mob.m_21133_(Attributes.f_22277_);
    }

    private boolean wasRecentlyHurt() {
        LivingEntity attacker = this.mob.m_21188_();
        if (attacker == null || !attacker.m_6084_()) {
            return false;
        }
        // The 100-tick window applies only while the last attacker is still alive.
        return this.mob.f_19797_ - this.mob.m_21213_() < 100;
    }
}
