// Stand-in for Minecraft's RangedBowAttackGoal: keeps a bow-holding mob in range of its target, draws and shoots at an interval.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.BowItem;

public class RangedBowAttackGoal<T extends Monster & RangedAttackMob> extends Goal {
    private static final int DRAW_TICKS = 20;
    private final T mob;
    private final double speedModifier;
    private final int attackIntervalMin;
    private final float attackRadiusSqr;
    private int attackTime = -1;
    private int seeTime;
    private int drawTicks;

    public RangedBowAttackGoal(T mob, double speedModifier, int attackIntervalMin, float attackRadius) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.attackIntervalMin = attackIntervalMin;
        this.attackRadiusSqr = attackRadius * attackRadius;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private boolean isHoldingBow() {
        return mob.m_21205_().m_41720_() instanceof BowItem;
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = mob.m_5448_();
        return target != null && target.m_6084_() && isHoldingBow();
    }

    @Override
    public boolean m_8045_() {
        return m_8036_() || !mob.m_21573_().m_26571_() && isHoldingBow() && mob.m_5448_() != null;
    }

    @Override
    public void m_8056_() {
        mob.m_21561_(true);
    }

    @Override
    public void m_8041_() {
        mob.m_21561_(false);
        seeTime = 0;
        attackTime = -1;
        drawTicks = 0;
        mob.m_21573_().m_26573_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        LivingEntity target = mob.m_5448_();
        if (target == null) return;
        double distSqr = mob.m_20280_(target);
        boolean canSee = mob.m_21574_().m_148306_(target);
        seeTime = canSee ? Math.max(seeTime, 0) + 1 : Math.min(seeTime, 0) - 1;

        if (distSqr <= attackRadiusSqr && seeTime >= 20) {
            mob.m_21573_().m_26573_();
        } else {
            // Never strafes around the target once close, as Minecraft's goal does.
            mob.m_21573_().m_5624_(target, speedModifier);
        }
        mob.m_21563_().m_24960_(target, 30.0F, 30.0F);

        if (attackTime > 0) attackTime--;
        if (canSee && distSqr <= attackRadiusSqr) {
            if (attackTime <= 0) {
                // Counts draw ticks without using the bow, then shoots at full power after 20,
                // while Minecraft's goal uses the item and scales power by draw time.
                drawTicks++;
                if (drawTicks >= DRAW_TICKS) {
                    mob.m_6504_(target, 1.0F);
                    drawTicks = 0;
                    attackTime = attackIntervalMin;
                }
            }
        } else {
            drawTicks = 0;
        }
    }
}
