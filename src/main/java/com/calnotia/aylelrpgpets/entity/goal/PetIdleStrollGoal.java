/*
 * Idle wandering for pets that are PathfinderMob instances. Once the feature is enabled and the
 * owner has been idle for the configured delay, it asks DefaultRandomPos for a destination around
 * the owner and walks there at the configured stroll speed. The idle counter it reads is advanced
 * by PetFollowOwnerGoal. A stroll starts only when navigation's m_26571_ reports true, and it ends
 * when the owner stops being idle.
 */
package com.calnotia.aylelrpgpets.entity.goal;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.config.PetBehaviorConfigLoader;
import com.calnotia.aylelrpgpets.entity.PetOwnerData;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class PetIdleStrollGoal extends Goal {

    private final IPetEntity pet;
    private final Mob mob;
    private final PathfinderMob pathfinderMob;

    private PathNavigation navigation() {
        return mob.m_21573_();
    }

    private double targetX;
    private double targetY;
    private double targetZ;

    public PetIdleStrollGoal(IPetEntity pet) {
        this.pet = pet;
        this.mob = pet.asMob();
        // Mobs that are not a PathfinderMob get null here, which disables the goal for the whole
        // life of this instance.
        this.pathfinderMob = mob instanceof PathfinderMob p ? p : null;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (pathfinderMob == null) return false;
        if (!PetBehaviorConfigLoader.isIdleStrollEnabled()) return false;

        if (!isOwnerIdleLongEnough()) return false;

        Player owner = pet.getPetOwner();
        if (owner == null) return false;

        if (!navigation().m_26571_()) return false;

        return pickDestinationAround(owner);
    }

    @Override
    public boolean m_8045_() {
        if (!isOwnerIdleLongEnough()) return false;
        if (pet.getPetOwner() == null) return false;
        // Continues only while m_26571_ stays false; once the goal ends, m_8041_ stops navigation.
        return !navigation().m_26571_();
    }

    @Override
    public void m_8056_() {
        navigation().m_26519_(targetX, targetY, targetZ, PetBehaviorConfigLoader.getIdleStrollSpeed());
    }

    @Override
    public void m_8041_() {
        navigation().m_26573_();
    }

    private boolean isOwnerIdleLongEnough() {
        PetOwnerData data = pet.getPetOwnerData();
        if (data == null) return false;
        return data.getOwnerIdleTicks() >= PetBehaviorConfigLoader.getIdleStrollDelayTicks();
    }

    private boolean pickDestinationAround(Player owner) {
        Vec3 towardOwner = new Vec3(
                owner.m_20185_(),
                owner.m_20186_(),
                owner.m_20189_()
        );
        // The owner's position is passed together with the configured radius, 4 and π/2. A null
        // result means no destination was found, so the goal doesn't start.
        Vec3 destination = DefaultRandomPos.m_148412_(
                pathfinderMob,
                PetBehaviorConfigLoader.getIdleStrollRadius(),
                4,
                towardOwner,
                Math.PI / 2.0D
        );

        if (destination == null) return false;

        // These coordinates are held until m_8056_ hands them to navigation along with the stroll
        // speed.
        this.targetX = destination.f_82479_;
        this.targetY = destination.f_82480_;
        this.targetZ = destination.f_82481_;
        return true;
    }
}
