// Stand-in for Minecraft's HurtByTargetGoal: makes the mob target whoever last hurt it.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
    }

    @Override
    public boolean m_8036_() {
        LivingEntity attacker = mob.m_21188_();
        if (attacker == null || mob.m_21213_() == timestamp) return false;
        for (Class<?> ignored : toIgnoreDamage) {
            if (ignored.isInstance(attacker)) return false;
        }
        if (attacker == mob || !attacker.m_6084_()) return false;
        return !(attacker instanceof net.minecraft.world.entity.player.Player p) || !(p.m_7500_() || p.m_5833_());
    }

    @Override
    public void m_8056_() {
        // Never alerts allies and keeps 60 unseen-memory ticks, while Minecraft's goal can alert
        // others and sets 300.
        mob.m_6710_(mob.m_21188_());
        targetMob = mob.m_5448_();
        timestamp = mob.m_21213_();
        super.m_8056_();
    }
}
