// Stand-in for Minecraft's AvoidEntityGoal: when an entity of a class comes near, the mob runs to a spot away from it.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    protected final Class<T> avoidClass;
    protected final Predicate<LivingEntity> avoidPredicate;
    protected final Predicate<LivingEntity> predicateOnAvoidEntity;
    protected final float maxDist;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;
    protected T toAvoid;
    private Vec3 fleeTo;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier,
                           double sprintSpeedModifier) {
        this(mob, avoidClass, e -> true, maxDist, walkSpeedModifier, sprintSpeedModifier, e -> true);
    }

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, Predicate<LivingEntity> avoidPredicate,
                           float maxDist, double walkSpeedModifier, double sprintSpeedModifier,
                           Predicate<LivingEntity> predicateOnAvoidEntity) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.avoidPredicate = avoidPredicate;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        this.predicateOnAvoidEntity = predicateOnAvoidEntity;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        List<T> found = mob.m_9236_().m_6443_(avoidClass, mob.m_20191_().m_82377_(maxDist, 3.0D, maxDist),
                e -> e != mob && e.m_6084_() && avoidPredicate.test(e) && predicateOnAvoidEntity.test(e)
                        && mob.m_21574_().m_148306_(e));
        T nearest = null;
        double best = Double.MAX_VALUE;
        for (T e : found) {
            double d = mob.m_20280_(e);
            if (d <= maxDist * maxDist && d < best) {
                best = d;
                nearest = e;
            }
        }
        if (nearest == null) return false;
        Vec3 away = DefaultRandomPos.m_148407_(mob, 16, 7, nearest.m_20182_());
        // The stub commits to fleeing as soon as a farther spot is found, while Minecraft's goal
        // also builds a navigation path to that spot and fails when none can be made.
        if (away == null) return false;
        // The spot must take the mob further from the threat than it is now.
        if (nearest.m_20275_(away.f_82479_, away.f_82480_, away.f_82481_) < best) return false;
        toAvoid = nearest;
        fleeTo = away;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return !mob.m_21573_().m_26571_();
    }

    @Override
    public void m_8056_() {
        mob.m_21573_().m_26519_(fleeTo.f_82479_, fleeTo.f_82480_, fleeTo.f_82481_, walkSpeedModifier);
    }

    @Override
    public void m_8041_() {
        toAvoid = null;
        fleeTo = null;
    }

    @Override
    public void m_8037_() {
        if (toAvoid == null) return;
        double speed = mob.m_20280_(toAvoid) < 49.0D ? sprintSpeedModifier : walkSpeedModifier;
        mob.m_21573_().setSpeedModifier(speed);
    }
}
