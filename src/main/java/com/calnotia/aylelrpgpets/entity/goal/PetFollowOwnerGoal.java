/*
 * Follows the pet's owner toward a point raised by the pet's hover height, pathing there or
 * teleporting beside the owner when far behind. m_8036_ also advances the owner-idle counter in
 * PetOwnerData, which PetIdleStrollGoal reads; once the owner has been idle long enough, the start
 * distance switches to the configured idle value. A live target close enough to the owner keeps
 * the pet fighting instead of following, while a target that is too far from the owner gets
 * dropped. The WATER path type value is zeroed while the goal runs and restored when it stops.
 */
package com.calnotia.aylelrpgpets.entity.goal;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.config.PetBehaviorConfigLoader;
import com.calnotia.aylelrpgpets.entity.PetOwnerData;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

public class PetFollowOwnerGoal extends Goal {

    private final Mob mob;
    private final IPetEntity pet;
    private Player owner;
    /**
     * Fetched lazily from the pet on first use and then cached. While the pet returns none it
     * stays null, and idle ticking is skipped.
     */
    private PetOwnerData ownerData;

    private PathNavigation navigation() {
        return mob.m_21573_();
    }
    private final double speedModifier;
    private final float startDistance;
    private final float stopDistance;
    private final float teleportDistance;

    /**
     * Countdown between path updates. Starting at 0 makes the first tick update at once.
     */
    private int timeToRecalcPath;
    private float oldWaterCost;

    public PetFollowOwnerGoal(IPetEntity pet,
                              double speedModifier,
                              float startDistance,
                              float stopDistance,
                              float teleportDistance) {
        this.pet = pet;
        this.mob = pet.asMob();
        this.speedModifier = speedModifier;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        this.teleportDistance = teleportDistance;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        Player candidate = pet.getPetOwner();
        if (candidate == null) return false;
        if (candidate.m_5833_()) return false;
        if (mob.m_21523_()) return false;
        if (mob.m_20159_()) return false;

        LivingEntity target = mob.m_5448_();
        if (target != null && target.m_6084_()) {
            // With a live target and the owner inside the configured squared distance, the pet
            // keeps fighting. Idle time is still ticked, so the counter moves during combat too.
            if (mob.m_20280_(candidate) < PetBehaviorConfigLoader.getTargetMaxDistanceSq()) {
                tickOwnerIdle(candidate);
                return false;
            }
            // The target is too far from the owner, so it is cleared and following is evaluated
            // instead.
            mob.m_6710_(null);
        }

        tickOwnerIdle(candidate);

        float effectiveStart = currentStartDistance();
        // Comparison is on squares: a start distance of 10 refuses to follow while the follow
        // point is under 100 squared units away.
        if (distanceToFollowPointSqr(candidate) < effectiveStart * effectiveStart) {
            return false;
        }
        this.owner = candidate;
        return true;
    }

    @Override
    public boolean m_8045_() {
        if (navigation().m_26571_()) return false;
        if (owner == null) return false;
        if (owner.m_213877_()) return false;
        if (mob.m_21523_()) return false;
        if (mob.m_20159_()) return false;
        LivingEntity target = mob.m_5448_();
        if (target != null && target.m_6084_()
                && mob.m_20280_(owner) < PetBehaviorConfigLoader.getTargetMaxDistanceSq()) {
            return false;
        }
        // The goal ends once the mob is within stopDistance of the hover point. Between
        // stopDistance and the start distance, a running goal continues but a new one won't start.
        return distanceToFollowPointSqr(owner) > (double)(stopDistance * stopDistance);
    }

    private double distanceToFollowPointSqr(Player target) {
        return mob.m_20275_(target.m_20185_(), target.m_20186_() + pet.getFollowHoverHeight(), target.m_20189_());
    }

    private float currentStartDistance() {
        // An idle owner swaps in the configured idle start distance when idle strolling is
        // enabled, so following triggers only past that range while PetIdleStrollGoal moves the
        // pet near the owner.
        if (ownerData != null
                && PetBehaviorConfigLoader.isIdleStrollEnabled()
                && ownerData.getOwnerIdleTicks() >= PetBehaviorConfigLoader.getIdleStrollDelayTicks()) {
            return PetBehaviorConfigLoader.getIdleFollowStartDistance();
        }
        return startDistance;
    }

    private void tickOwnerIdle(Player candidate) {
        if (ownerData == null) {
            ownerData = pet.getPetOwnerData();
            if (ownerData == null) return;
        }
        ownerData.tickOwnerIdle(candidate);
    }

    @Override
    public void m_8056_() {
        timeToRecalcPath = 0;
        // The previous value is saved here and put back in m_8041_, so start and stop must pair
        // up, or a stale value gets restored.
        oldWaterCost = mob.m_21439_(BlockPathTypes.WATER);
        mob.m_21441_(BlockPathTypes.WATER, 0.0F);
    }

    @Override
    public void m_8041_() {
        owner = null;
        navigation().m_26573_();
        mob.m_21441_(BlockPathTypes.WATER, oldWaterCost);
    }

    @Override
    public void m_8037_() {

        // Looking at the owner happens on every tick, before the countdown check, so the head
        // keeps tracking the owner between path updates.
        mob.m_21563_().m_24960_(owner, 10.0F, mob.m_8132_());

        if (--timeToRecalcPath > 0) return;
        // The next update waits for the tick count m_183277_ derives from 10.
        timeToRecalcPath = m_183277_(10);

        if (mob.m_21523_() || mob.m_20159_()) return;

        // This distance is measured to the owner itself, not to the hover point, and compared
        // against the squared teleport distance.
        if (mob.m_20280_(owner) >= (double)(teleportDistance * teleportDistance)) {
            teleportToOwner();
        } else {
            navigation().m_5624_(owner, followSpeedNow());
        }
    }

    private double followSpeedNow() {
        double catchUp = PetBehaviorConfigLoader.getCatchUpDistance();
        // A catch-up distance of zero or less turns the boost off.
        if (catchUp <= 0) return speedModifier;
        if (mob.m_20280_(owner) < catchUp * catchUp) return speedModifier;

        double petSpeed = mob.m_21133_(Attributes.f_22279_);
        // The negated comparison also returns the base modifier when the pet's value is NaN, which
        // avoids dividing by zero or by NaN.
        if (!(petSpeed > 1.0E-4D)) return speedModifier;

        // Example: an owner value of 0.1 gives 4.317. When m_20142_ is false this becomes 5.612,
        // and a 20 percent bonus makes it 6.735. Then sqrt(6.735 / 43.17) is about 0.395, and
        // divided by a pet value of 0.25 the result is about 1.58.
        double ownerBps = owner.m_21133_(Attributes.f_22279_) / 0.1D * 4.317D;
        if (!owner.m_20142_()) ownerBps *= 1.3D;
        double targetBps = ownerBps * (1.0D + PetBehaviorConfigLoader.getCatchUpSpeedBonusPercent() / 100.0D);
        // Speed multiplier derived from the owner's travel speed plus the configured bonus,
        // never below the base modifier and capped at 3.0.
        double desired = Math.sqrt(targetBps / 43.17D) / petSpeed;
        return Math.max(speedModifier, Math.min(3.0D, desired));
    }

    private void teleportToOwner() {
        BlockPos ownerPos = owner.m_20183_();
        // Up to 10 random spots within 3 blocks horizontally and 1 vertically are tried. If all of
        // them fail, the pet stays where it is and a later update tries again.
        for (int i = 0; i < 10; i++) {
            int dx = randomIntInclusive(-3, 3);
            int dy = randomIntInclusive(-1, 1);
            int dz = randomIntInclusive(-3, 3);
            if (maybeTeleportTo(ownerPos.m_123341_() + dx, ownerPos.m_123342_() + dy, ownerPos.m_123343_() + dz)) {
                return;
            }
        }
    }

    private boolean maybeTeleportTo(int x, int y, int z) {
        // Spots within 2 blocks of the owner on both X and Z are skipped, so the pet lands beside
        // the owner rather than on top of them.
        if (Math.abs(x - owner.m_20185_()) < 2.0D && Math.abs(z - owner.m_20189_()) < 2.0D) return false;
        if (!canTeleportTo(new BlockPos(x, y, z))) return false;
        // X and Z are centred in the block with +0.5, and the current rotation is kept.
        mob.m_7678_(x + 0.5D, y, z + 0.5D, mob.m_146908_(), mob.m_146909_());
        navigation().m_26573_();
        return true;
    }

    private boolean canTeleportTo(BlockPos pos) {
        Level level = mob.m_9236_();
        BlockPathTypes pathType = WalkNodeEvaluator.m_77604_(level, pos.m_122032_());
        // Only WALKABLE spots qualify, and a spot with leaves directly underneath is refused.
        if (pathType != BlockPathTypes.WALKABLE) return false;
        BlockState below = level.m_8055_(pos.m_7495_());
        if (below.m_60734_() instanceof LeavesBlock) return false;
        BlockPos relative = pos.m_121996_(mob.m_20183_());
        // The mob's current box is shifted by the offset from its own block to the candidate
        // block, and the shifted box must pass m_45756_.
        return level.m_45756_(mob, mob.m_20191_().m_82338_(relative));
    }

    private int randomIntInclusive(int min, int max) {
        // For example, (-3, 3) passes 7 and adds -3, which centres the range on zero.
        return mob.m_217043_().m_188503_(max - min + 1) + min;
    }
}
