/*
 * Melee attack goal for pets that close in by flying, active while the mob's current target is
 * alive. When the target is seen and within 12 blocks, the mob steers straight at a stand-off
 * point beside it. Otherwise it repaths through navigation every 10 ticks. Each tick an attack
 * cooldown counts down, and the mob strikes once the target is seen and within a reach derived
 * from both widths. The interval after a hit comes from the leveling compat when that mod is
 * loaded and returns a positive value; otherwise the constructor's fallback is used.
 */
package com.calnotia.aylelrpgpets.entity.goal;

import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetStatsCompat;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraftforge.fml.ModList;

public class PetFlyingMeleeAttackGoal extends Goal {

    /**
     * Evaluated once when the class loads, so LevelingPetStatsCompat is only called when the
     * leveling mod is present.
     */
    private static final boolean LEVELING_LOADED =
            ModList.get().isLoaded("aylelrpgleveling");

    private static final double DIRECT_FLIGHT_RANGE_SQR = 12.0D * 12.0D;
    private static final double CONTACT_GAP = 0.3D;
    private static final int REPATH_TICKS = 10;

    private final Mob mob;
    private final double speed;
    private final int fallbackIntervalTicks;
    private int cooldown;
    private int repathTicks;

    public PetFlyingMeleeAttackGoal(Mob mob, double speed, int fallbackIntervalTicks) {
        this.mob = mob;
        this.speed = speed;
        // Clamped to at least 1, so a zero or negative fallback still spaces hits by one tick.
        this.fallbackIntervalTicks = Math.max(1, fallbackIntervalTicks);
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity t = mob.m_5448_();
        return t != null && t.m_6084_();
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        this.repathTicks = 0;
        this.mob.m_21561_(true);
    }

    @Override
    public void m_8041_() {
        this.mob.m_21573_().m_26573_();
        this.mob.m_21561_(false);
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        LivingEntity t = mob.m_5448_();
        if (t == null) return;

        if (cooldown > 0) cooldown--;

        double targetMidY = t.m_20186_() + t.m_20206_() * 0.5D;
        double distSqr = mob.m_20275_(t.m_20185_(), targetMidY, t.m_20189_());
        boolean canSee = mob.m_21574_().m_148306_(t);

        if (canSee && distSqr <= DIRECT_FLIGHT_RANGE_SQR) {
            mob.m_21573_().m_26573_();
            // Resetting to 0 makes the first tick after leaving direct flight repath at once,
            // because the decrement below takes it to -1.
            repathTicks = 0;
            flyTowardTarget(t, targetMidY);
        } else if (--repathTicks <= 0) {
            repathTicks = REPATH_TICKS;
            mob.m_21573_().m_5624_(t, speed);
        }

        double reachHoriz = mob.m_20205_() * 2.0D;
        double reachVert = t.m_20205_();
        // Squared distance is compared with the squared horizontal reach plus the unsquared target
        // width. For example, mob width 0.6 and target width 0.6 give 1.2 * 1.2 + 0.6 = 2.04.
        if (cooldown <= 0 && canSee && distSqr <= reachHoriz * reachHoriz + reachVert) {
            mob.m_7327_(t);
            cooldown = attackIntervalTicks();
        }

        mob.m_21563_().m_24960_(t, 30.0F, 30.0F);
    }

    private void flyTowardTarget(LivingEntity t, double targetMidY) {
        double dx = mob.m_20185_() - t.m_20185_();
        double dz = mob.m_20189_() - t.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        // When the mob is almost straight above or below the target, the horizontal direction is
        // undefined, so +X is used instead.
        if (len < 1.0E-3D) {
            dx = 1.0D;
            dz = 0.0D;
            len = 1.0D;
        }
        // Half of both widths plus 0.3 keeps the two boxes just apart. Two 0.6-wide mobs end up
        // 0.9 apart centre to centre, on the mob's side of the target.
        double standOffDist = (t.m_20205_() + mob.m_20205_()) * 0.5D + CONTACT_GAP;
        double x = t.m_20185_() + (dx / len) * standOffDist;
        double z = t.m_20189_() + (dz / len) * standOffDist;
        // Subtracting half the mob's height lines up the mob's middle with the target's middle.
        double y = targetMidY - mob.m_20206_() * 0.5D;
        mob.m_21566_().m_6849_(x, y, z, speed);
    }

    private int attackIntervalTicks() {
        if (LEVELING_LOADED) {
            int fromLeveling = LevelingPetStatsCompat.getPetAttackIntervalTicks(mob);
            if (fromLeveling > 0) return fromLeveling;
        }
        return fallbackIntervalTicks;
    }
}
