// Stand-in for Minecraft's NearestAttackableTargetGoal: now and then picks the nearest attackable entity of a class in follow range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    private final Predicate<LivingEntity> selector;
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
                                       Predicate<LivingEntity> selector) {
        super(mob, mustSee);
        this.targetType = targetType;
        // Keeps the interval as given, so targets are rolled less often than in Minecraft, which
        // passes it through reducedTickDelay.
        this.randomInterval = randomInterval;
        this.selector = selector;
    }

    @Override
    public boolean m_8036_() {
        if (randomInterval > 0 && mob.m_217043_().m_188503_(randomInterval) != 0) return false;
        findTarget();
        return target != null;
    }

    protected void findTarget() {
        double range = getFollowDistance();
        List<T> found = mob.m_9236_().m_6443_(targetType, getTargetSearchArea(range),
                e -> canAttack(e) && (selector == null || selector.test(e)));
        T nearest = null;
        double best = Double.MAX_VALUE;
        for (T e : found) {
            double d = mob.m_20280_(e);
            if (d <= range * range && d < best) {
                best = d;
                nearest = e;
            }
        }
        target = nearest;
    }

    /** The box searched: follow range around the mob, 4 blocks up and down. */
    protected AABB getTargetSearchArea(double range) {
        return mob.m_20191_().m_82377_(range, 4.0D, range);
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(target);
        super.m_8056_();
    }
}
