// Stand-in for Minecraft's LookAtPlayerGoal: now and then turns the mob's head toward the nearest entity of a class in range.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    protected final Class<? extends LivingEntity> lookAtType;
    protected final float lookDistance;
    protected final float probability;
    protected LivingEntity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this(mob, lookAtType, lookDistance, 0.02F);
    }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        this.probability = probability;
        this.m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (mob.m_217043_().m_188501_() >= probability) return false;
        LivingEntity target = mob.m_5448_();
        // Here a current target of the right class is looked at directly, while Minecraft's goal
        // takes the target but then always overwrites it with the nearest entity its search finds.
        if (target != null && lookAtType.isInstance(target)) {
            lookAt = target;
            return true;
        }
        List<? extends LivingEntity> found = mob.m_9236_().m_6443_(lookAtType,
                mob.m_20191_().m_82377_(lookDistance, 3.0D, lookDistance),
                e -> e != mob && e.m_6084_() && !(e instanceof Player p && p.m_5833_()));
        LivingEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity e : found) {
            double d = mob.m_20280_(e);
            if (d <= lookDistance * lookDistance && d < best) {
                best = d;
                nearest = e;
            }
        }
        lookAt = nearest;
        return nearest != null;
    }

    @Override
    public boolean m_8045_() {
        if (lookAt == null || !lookAt.m_6084_()) return false;
        if (mob.m_20280_(lookAt) > lookDistance * lookDistance) return false;
        return lookTime > 0;
    }

    @Override
    public void m_8056_() {
        lookTime = 40 + mob.m_217043_().m_188503_(40);
    }

    @Override
    public void m_8041_() {
        lookAt = null;
    }

    @Override
    public void m_8037_() {
        if (lookAt != null && lookAt.m_6084_()) {
            mob.m_21563_().m_24960_(lookAt, 10.0F, mob.m_8132_());
        }
        lookTime--;
    }
}
