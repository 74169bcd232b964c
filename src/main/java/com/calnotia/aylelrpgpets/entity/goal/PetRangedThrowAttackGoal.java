/*
 * Chases the mob's current target and fires ranged attacks on a countdown. Each tick it counts
 * consecutive ticks of line of sight, paths toward the target, and stops moving once the target is
 * inside the radius and has been seen for 5 ticks. The countdown length comes from the Leveling
 * compat when that mod is loaded and returns a positive interval; otherwise it uses the
 * constructor's fallback.
 */
package com.calnotia.aylelrpgpets.entity.goal;

import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetStatsCompat;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraftforge.fml.ModList;

/**
 * Variante de {@link net.minecraft.world.entity.ai.goal.RangedAttackGoal} où
 * l'intervalle entre deux tirs vient des stats du pet dans Leveling
 * (via {@link LevelingPetStatsCompat#getPetAttackIntervalTicks}).
 *
 * Comportement : si Leveling n'est pas chargé ou si le stat est absent (0/négatif),
 * on retombe sur {@code fallbackIntervalTicks} (intervalle fourni au constructeur).
 *
 * Le calcul de portée reprend la logique du Ranged vanilla (`attackRadius` = portée max,
 * `seeTime` = nombre de tics consécutifs en ligne de vue avant de s'arrêter pour tirer).
 */
public class PetRangedThrowAttackGoal<T extends Mob & RangedAttackMob> extends Goal {

    /**
     * Evaluated once at class load, so the compat class is only called when the mod is present.
     */
    private static final boolean LEVELING_LOADED =
            ModList.get().isLoaded("aylelrpgleveling");

    private final T mob;
    private final double speedModifier;
    private final int fallbackIntervalTicks;
    private final float attackRadius;
    private final float attackRadiusSqr;

    private LivingEntity target;
    private int attackTime = -1;
    private int seeTime;

    public PetRangedThrowAttackGoal(T mob, double speedModifier, int fallbackIntervalTicks, float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        // With an interval of 0, a reset would set attackTime to 0, decrement it to -1 and reset
        // again, so no shot would ever fire.
        this.fallbackIntervalTicks = Math.max(1, fallbackIntervalTicks);
        this.attackRadius = attackRadius;
        // Squared so that it compares directly with the squared distance computed each tick.
        this.attackRadiusSqr = attackRadius * attackRadius;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity current = mob.m_5448_();
        if (current == null || !current.m_6084_()) return false;
        this.target = current;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return this.m_8036_() || (this.target != null && this.target.m_6084_() && !this.mob.m_21573_().m_26571_());
    }

    @Override
    public void m_8056_() {
        super.m_8056_();
        this.mob.m_21561_(true);
        this.mob.m_6672_(InteractionHand.MAIN_HAND);
    }

    @Override
    public void m_8041_() {
        this.target = null;
        this.seeTime = 0;
        // A negative value makes the next tick re-arm a full interval instead of firing at once.
        this.attackTime = -1;
        this.mob.m_5810_();
        this.mob.m_21561_(false);
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        if (this.target == null) return;
        double distanceSqr = this.mob.m_20275_(this.target.m_20185_(), this.target.m_20186_(), this.target.m_20189_());
        boolean canSee = this.mob.m_21574_().m_148306_(this.target);
        // Any tick without sight resets the streak to 0.
        this.seeTime = canSee ? this.seeTime + 1 : 0;

        if (distanceSqr <= this.attackRadiusSqr && this.seeTime >= 5) {
            this.mob.m_21573_().m_26573_();
        } else {
            this.mob.m_21573_().m_5624_(this.target, this.speedModifier);
        }

        this.mob.m_21563_().m_24960_(this.target, 30.0F, 30.0F);

        // From -1 the first tick gives -2, so attackTime is set to the interval, e.g. 20, and the
        // shot fires 20 ticks later. If the target is hidden when the count reaches 0, the next
        // tick drops to -1 and re-arms a full interval.
        if (--this.attackTime == 0) {
            if (!canSee) return;
            // At distance 6 with radius 12 the power is 0.5; at distance 0.5 it is clamped up to
            // 0.1.
            float power = Mth.m_14036_((float) Math.sqrt(distanceSqr) / this.attackRadius, 0.1F, 1.0F);
            this.mob.m_6504_(this.target, power);
            this.attackTime = intervalTicks();
        } else if (this.attackTime < 0) {
            this.attackTime = intervalTicks();
        }
    }

    private int intervalTicks() {
        if (LEVELING_LOADED) {
            int ticks = LevelingPetStatsCompat.getPetAttackIntervalTicks(this.mob);
            // A zero or negative value falls through to the fallback.
            if (ticks > 0) return ticks;
        }
        return this.fallbackIntervalTicks;
    }
}
