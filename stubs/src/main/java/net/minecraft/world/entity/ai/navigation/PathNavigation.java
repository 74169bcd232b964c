// Stand-in for Minecraft's PathNavigation: no pathfinding; a move sets a straight-line goal that the mob walks toward each tick through its MoveControl.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

public abstract class PathNavigation {
    private static final int STUCK_CHECK_TICKS = 60;
    protected final Mob mob;
    protected final Level level;
    protected Path path;
    protected double speedModifier;
    private boolean canFloat;
    private int ticksOnPath;
    private double lastCheckDistSqr = Double.MAX_VALUE;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    // createPath(BlockPos, accuracy): a straight line to the block's centre
    public Path m_7864_(BlockPos pos, int accuracy) {
        return new Path(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, accuracy);
    }

    // createPath(Entity, accuracy): a straight line to where the entity stands now
    public Path m_6570_(Entity entity, int accuracy) {
        return new Path(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), accuracy);
    }

    public Path createPath(double x, double y, double z, int accuracy) {
        return new Path(x, y, z, accuracy);
    }

    // moveTo(x, y, z, speed)
    public boolean m_26519_(double x, double y, double z, double speed) {
        return moveTo(createPath(x, y, z, 1), speed);
    }

    // moveTo(entity, speed)
    public boolean m_5624_(Entity entity, double speed) {
        return moveTo(m_6570_(entity, 1), speed);
    }

    public boolean moveTo(Path newPath, double speed) {
        if (newPath == null) {
            path = null;
            return false;
        }
        path = newPath;
        speedModifier = speed;
        ticksOnPath = 0;
        lastCheckDistSqr = Double.MAX_VALUE;
        return true;
    }

    public void setSpeedModifier(double speed) {
        this.speedModifier = speed;
    }

    public Path getPath() {
        return path;
    }

    // isDone
    public boolean m_26571_() {
        return path == null;
    }

    // stop
    public void m_26573_() {
        path = null;
    }

    // setCanFloat
    public void m_7008_(boolean canFloat) {
        this.canFloat = canFloat;
    }

    public boolean canFloat() {
        return canFloat;
    }

    /** Called by Mob every tick: steer toward the goal point, and drop the path once there or when stuck. */
    public void tick() {
        if (path == null) return;
        if (hasReached(path)) {
            path = null;
            return;
        }
        if (++ticksOnPath % STUCK_CHECK_TICKS == 0) {
            double distSqr = distanceSqrTo(path);
            if (distSqr >= lastCheckDistSqr - 0.25D) {
                path = null;
                return;
            }
            lastCheckDistSqr = distSqr;
        }
        mob.m_21566_().m_6849_(path.getTargetX(), path.getTargetY(), path.getTargetZ(), speedModifier);
    }

    protected double distanceSqrTo(Path p) {
        double dx = p.getTargetX() - mob.m_20185_();
        double dy = p.getTargetY() - mob.m_20186_();
        double dz = p.getTargetZ() - mob.m_20189_();
        return dx * dx + dy * dy + dz * dz;
    }

    /** Ground mobs arrive when close horizontally; flying and swimming ones override this with a 3D check. */
    protected boolean hasReached(Path p) {
        double dx = p.getTargetX() - mob.m_20185_();
        double dz = p.getTargetZ() - mob.m_20189_();
        double reach = Math.max(0.6D, mob.m_20205_() * 0.5D + 0.1D) + Math.max(0, p.getAccuracy() - 1);
        return dx * dx + dz * dz <= reach * reach && Math.abs(p.getTargetY() - mob.m_20186_()) < 2.0D;
    }
}
