// Stand-in for Minecraft's DefaultRandomPos: picks random standable spots near a mob (anywhere, toward or away from a point).
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    private static final int ATTEMPTS = 10;

    // getPos: anywhere within the radii
    public static Vec3 m_148403_(PathfinderMob mob, int horizontal, int vertical) {
        RandomSource random = mob.m_217043_();
        for (int i = 0; i < ATTEMPTS; i++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            // Ignores the mob's home restriction, which Minecraft's version respects.
            Vec3 spot = spotAt(mob, angle, random.m_188500_() * horizontal, vertical);
            // Returns the first walkable spot, while Minecraft's version keeps the one of ten
            // candidates that scores best on the mob's walk-target value.
            if (spot != null) return spot;
        }
        return null;
    }

    // getPosTowards: within maxAngle radians of the direction from the mob to the given point
    public static Vec3 m_148412_(PathfinderMob mob, int radius, int vertical, Vec3 toward, double maxAngle) {
        RandomSource random = mob.m_217043_();
        double base = Math.atan2(toward.f_82481_ - mob.m_20189_(), toward.f_82479_ - mob.m_20185_());
        for (int i = 0; i < ATTEMPTS; i++) {
            double angle = base + (random.m_188500_() * 2.0D - 1.0D) * maxAngle;
            Vec3 spot = spotAt(mob, angle, random.m_188500_() * radius, vertical);
            if (spot != null) return spot;
        }
        return null;
    }

    // getPosAway: on the side opposite to the given point
    public static Vec3 m_148407_(PathfinderMob mob, int radius, int vertical, Vec3 awayFrom) {
        Vec3 away = new Vec3(mob.m_20185_() - awayFrom.f_82479_, 0.0D, mob.m_20189_() - awayFrom.f_82481_);
        if (away.f_82479_ * away.f_82479_ + away.f_82481_ * away.f_82481_ < 1.0E-6D) away = new Vec3(1.0D, 0.0D, 0.0D);
        RandomSource random = mob.m_217043_();
        double base = Math.atan2(away.f_82481_, away.f_82479_);
        for (int i = 0; i < ATTEMPTS; i++) {
            double angle = base + (random.m_188500_() * 2.0D - 1.0D) * (Math.PI / 2.0D);
            double dist = radius * (0.5D + 0.5D * random.m_188500_());
            Vec3 spot = spotAt(mob, angle, dist, vertical);
            if (spot != null) return spot;
        }
        return null;
    }

    /** The standable spot at this bearing and distance, its height searched within +-vertical of the mob. */
    private static Vec3 spotAt(PathfinderMob mob, double angle, double distance, int vertical) {
        int x = (int) Math.floor(mob.m_20185_() + Math.cos(angle) * distance);
        int z = (int) Math.floor(mob.m_20189_() + Math.sin(angle) * distance);
        int baseY = (int) Math.floor(mob.m_20186_());
        Level level = mob.m_9236_();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int d = 0; d <= vertical; d++) {
            for (int sign = 1; sign >= -1; sign -= 2) {
                if (d == 0 && sign < 0) continue;
                int y = baseY + d * sign;
                pos.set(x, y, z);
                if (WalkNodeEvaluator.m_77604_(level, pos) == BlockPathTypes.WALKABLE) {
                    return new Vec3(x + 0.5D, y, z + 0.5D);
                }
            }
        }
        return null;
    }

    /** Whether the block at a spot is water. */
    public static boolean isWaterAt(PathfinderMob mob, Vec3 spot) {
        BlockPos pos = BlockPos.m_274561_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        return WalkNodeEvaluator.typeOf(mob.m_9236_().m_8055_(pos)) == BlockPathTypes.WATER
                || WalkNodeEvaluator.typeOf(mob.m_9236_().m_8055_(pos.m_7495_())) == BlockPathTypes.WATER;
    }
}
