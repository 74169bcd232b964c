// Stand-in for Minecraft's RangedAttackMob: a mob that can fire a ranged attack at a target.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public interface RangedAttackMob {
    // performRangedAttack
    void m_6504_(LivingEntity target, float velocityFactor);
}
