/*
 * Target selector that, in ATTAQUE mode, picks the nearest visible Enemy around the pet and sets
 * it as the mob's target directly inside m_8036_. It does nothing while PetOwnerData holds a
 * commanded target, or while the current target is alive and seen; otherwise the stale target is
 * cleared before a new search. m_8045_ always returns false, so the goal acts only through the
 * selection made on each successful check.
 */
package com.calnotia.aylelrpgpets.entity.goal;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.config.PetBehaviorConfigLoader;
import com.calnotia.aylelrpgpets.entity.PetOwnerData;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public class PetHostileTargetGoal extends Goal {

    private final IPetEntity pet;
    private final Mob mob;
    private PetOwnerData ownerData;

    public PetHostileTargetGoal(IPetEntity pet) {
        this.pet = pet;
        this.mob = pet.asMob();
        this.m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        resolveOwnerData();

        // A commanded target takes precedence over any automatic selection.
        if (ownerData != null && ownerData.getCommandedTarget() != null) return false;

        if (pet.getPetAiMode() != PetAiMode.ATTAQUE) return false;

        LivingEntity current = mob.m_5448_();
        if (current != null && current.m_6084_() && mob.m_21574_().m_148306_(current)) {
            return false;
        }

        if (current != null) {
            // A dead or unseen target is dropped even when no replacement turns up, which leaves
            // the mob without a target.
            mob.m_6710_(null);
        }

        Player owner = pet.getPetOwner();
        if (owner == null) return false;

        LivingEntity found = findNearestHostile(owner);
        if (found == null) return false;

        mob.m_6710_(found);
        return true;
    }

    @Override
    public boolean m_8045_() {
        return false;
    }

    private LivingEntity findNearestHostile(Player owner) {
        double radius = PetBehaviorConfigLoader.getTargetSearchRadius();
        // Vertical reach is half of the horizontal reach: a radius of 16 grows the box by 16 on X
        // and Z and by 8 on Y.
        AABB box = mob.m_20191_().m_82377_(radius, radius / 2.0D, radius);
        List<LivingEntity> candidates = mob.m_9236_().m_6443_(
                LivingEntity.class,
                box,
                candidate -> isValidTarget(candidate, owner)
        );

        if (candidates.isEmpty()) return null;

        LivingEntity nearest = null;
        double nearestDistSq = Double.MAX_VALUE;
        for (LivingEntity candidate : candidates) {
            double distSq = mob.m_20280_(candidate);
            // The strict less-than keeps the first of several equally distant candidates.
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearest = candidate;
            }
        }
        return nearest;
    }

    private boolean isValidTarget(LivingEntity candidate, Player owner) {
        if (candidate == mob) return false;
        if (!candidate.m_6084_()) return false;
        // Players, other pets and OwnableEntity mobs that have an owner are never picked. Past
        // that, only Enemy instances that are not the owner's allies and are currently seen pass
        // the filter.
        if (candidate instanceof Player) return false;
        if (candidate instanceof IPetEntity) return false;
        if (candidate instanceof OwnableEntity owned && owned.m_21805_() != null) return false;
        if (isOwner(candidate, owner)) return false;
        if (!(candidate instanceof Enemy)) return false;
        if (pet.isAllyOfPetOwner(candidate)) return false;
        return mob.m_21574_().m_148306_(candidate);
    }

    private boolean isOwner(Entity candidate, Player owner) {
        return owner != null && candidate.m_20148_().equals(owner.m_20148_());
    }

    private void resolveOwnerData() {
        if (ownerData == null) {
            ownerData = pet.getPetOwnerData();
        }
    }
}
