// Stand-in for Minecraft's ProjectileUtil: which hand holds a weapon, and the straight-segment hit tests projectiles use.
package net.minecraft.world.entity.projectile;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private static final double STEP = 0.1D;

    private ProjectileUtil() {
    }

    public static InteractionHand getWeaponHoldingHand(LivingEntity entity, Predicate<Item> isWeapon) {
        return isWeapon.test(entity.m_21205_().m_41720_()) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
    }

    /** The first movement-blocking block met going from one point to another, or null. */
    public static BlockHitResult findBlockHit(Level level, Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        // Unlike Minecraft's exact clip against block shapes, this samples the segment every 0.1
        // blocks and tests whole blocks, so a segment that only clips a block corner between
        // samples can miss it.
        int steps = Math.max(1, (int) Math.ceil(length / STEP));
        BlockPos previous = BlockPos.m_274561_(from.f_82479_, from.f_82480_, from.f_82481_);
        Vec3 lastFree = from;
        for (int i = 1; i <= steps; i++) {
            Vec3 point = from.m_82549_(delta.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_);
            if (level.m_8055_(pos).m_280296_()) {
                // The hit is placed at the last free point before the block.
                return new BlockHitResult(lastFree, faceEntered(previous, pos, delta), pos, false);
            }
            previous = pos;
            lastFree = point;
        }
        return null;
    }

    private static Direction faceEntered(BlockPos from, BlockPos to, Vec3 delta) {
        if (to.m_123342_() != from.m_123342_()) return delta.f_82480_ < 0 ? Direction.UP : Direction.DOWN;
        if (to.m_123341_() != from.m_123341_()) return delta.f_82479_ < 0 ? Direction.EAST : Direction.WEST;
        if (to.m_123343_() != from.m_123343_()) return delta.f_82481_ < 0 ? Direction.SOUTH : Direction.NORTH;
        return Direction.UP;
    }

    /** The entity nearest to the start whose (slightly grown) box the segment crosses, or null. */
    public static EntityHitResult findEntityHit(Level level, Entity projectile, Vec3 from, Vec3 to,
                                                Predicate<Entity> canHit) {
        AABB swept = new AABB(from, to).m_82400_(1.0D);
        List<Entity> candidates = level.m_6249_(projectile, swept, e -> canHit.test(e));
        Entity best = null;
        Vec3 bestPoint = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity candidate : candidates) {
            Vec3 point = clip(candidate.m_20191_().m_82400_(0.3D), from, to);
            if (point == null) continue;
            double dist = from.distanceToSqr(point);
            if (dist < bestDist) {
                bestDist = dist;
                best = candidate;
                bestPoint = point;
            }
        }
        return best == null ? null : new EntityHitResult(best, bestPoint);
    }

    /** Where the segment first enters the box (the start itself when it begins inside), or null. */
    public static Vec3 clip(AABB box, Vec3 from, Vec3 to) {
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] dir = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        double tMin = 0.0D;
        double tMax = 1.0D;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(dir[axis]) < 1.0E-9D) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) return null;
                continue;
            }
            double t1 = (min[axis] - start[axis]) / dir[axis];
            double t2 = (max[axis] - start[axis]) / dir[axis];
            tMin = Math.max(tMin, Math.min(t1, t2));
            tMax = Math.min(tMax, Math.max(t1, t2));
            if (tMin > tMax) return null;
        }
        return new Vec3(start[0] + dir[0] * tMin, start[1] + dir[1] * tMin, start[2] + dir[2] * tMin);
    }
}
