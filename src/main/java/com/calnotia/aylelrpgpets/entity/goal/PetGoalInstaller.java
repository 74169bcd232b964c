package com.calnotia.aylelrpgpets.entity.goal;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.config.PetBehaviorConfigLoader;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;

/**
 * Installe la suite de goals de comportement partagée sur une entité pet.
 * Centralise la composition (priorités) des goals communs.
 *
 * <p>Layout des goals :
 * <ul>
 *   <li>Goal selector :
 *       <ul>
 *         <li>{@link FloatGoal} (priorité 0) — nage.</li>
 *         <li>{@link PetFollowOwnerGoal} (priorité 2) — suit le propriétaire.</li>
 *         <li>{@link PetIdleStrollGoal} (priorité 8) — balade quand le propriétaire est au repos.</li>
 *         <li>{@link LookAtPlayerGoal} (priorité 9) — regarde les joueurs proches.</li>
 *         <li>{@link RandomLookAroundGoal} (priorité 9) — animation de tête vanilla idle.</li>
 *       </ul>
 *   </li>
 *   <li>Target selector :
 *       <ul>
 *         <li>{@link PetPassiveClearTargetGoal} (priorité 0).</li>
 *         <li>{@link PetOwnerHurtTargetGoal} (priorité 1) — le propriétaire a frappé quelqu'un.</li>
 *         <li>{@link PetOwnerHurtByTargetGoal} (priorité 2) — quelqu'un a frappé le propriétaire.</li>
 *         <li>{@link PetHurtByTargetGoal} (priorité 3) — le pet lui-même a été frappé.</li>
 *         <li>{@link PetHostileTargetGoal} (priorité 4) — acquisition de mobs hostiles en mode ATTAQUE.</li>
 *       </ul>
 *   </li>
 * </ul>
 */
public final class PetGoalInstaller {

    /**
     * Every call adds a new set of goal instances, so a second call on the same pet registers
     * duplicates.
     */
    public static void installSharedGoals(IPetEntity pet) {
        Mob mob = pet.asMob();

        // === selector (mouvement / comportement au repos) ===
        mob.f_21345_.m_25352_(0, new FloatGoal(mob));
        // Speed and distances are read from config once, here. Only the idle start distance inside
        // the goal follows later config changes.
        mob.f_21345_.m_25352_(2, new PetFollowOwnerGoal(
                pet,
                PetBehaviorConfigLoader.getFollowSpeed(),
                PetBehaviorConfigLoader.getFollowStartDistance(),
                PetBehaviorConfigLoader.getFollowStopDistance(),
                PetBehaviorConfigLoader.getFollowTeleportDistance()));
        // The lower number wins. Both goals use the MOVE flag, so following preempts strolling
        // whenever it can start.
        mob.f_21345_.m_25352_(8, new PetIdleStrollGoal(pet));
        mob.f_21345_.m_25352_(9, new LookAtPlayerGoal(mob, Player.class, 8.0F));
        mob.f_21345_.m_25352_(9, new RandomLookAroundGoal(mob));

        // === target selector (acquisition de cible) ===
        mob.f_21346_.m_25352_(0, new PetPassiveClearTargetGoal(pet));
        // Protecting the owner (1 and 2) ranks above the pet's own retaliation (3), which ranks
        // above seeking hostiles (4).
        mob.f_21346_.m_25352_(1, new PetOwnerHurtTargetGoal(pet));
        mob.f_21346_.m_25352_(2, new PetOwnerHurtByTargetGoal(pet));
        mob.f_21346_.m_25352_(3, new PetHurtByTargetGoal(pet));
        mob.f_21346_.m_25352_(4, new PetHostileTargetGoal(pet));
    }

    private PetGoalInstaller() {}
}
