// Stand-in for Minecraft's RandomLookAroundGoal: now and then turns the idle mob toward a random direction for a moment.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    private final Mob mob;
    private float wantedYaw;
    private int lookTime;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        return mob.m_217043_().m_188501_() < 0.02F;
    }

    @Override
    public boolean m_8045_() {
        return lookTime >= 0;
    }

    @Override
    public void m_8056_() {
        wantedYaw = mob.m_146908_() + (mob.m_217043_().m_188501_() * 2.0F - 1.0F) * 180.0F;
        lookTime = 20 + mob.m_217043_().m_188503_(20);
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8037_() {
        lookTime--;
        float yaw = mob.m_146908_();
        float diff = wantedYaw - yaw;
        float step = Math.max(-10.0F, Math.min(10.0F, diff));
        // Sets the body yaw directly, up to 10 degrees a tick; Minecraft's goal aims the look
        // control instead.
        mob.m_146922_(yaw + step);
    }
}
