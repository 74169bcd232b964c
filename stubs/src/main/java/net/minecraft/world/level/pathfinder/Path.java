// Stand-in for Minecraft's Path: no pathfinding, just the straight-line goal point a navigation walks to and how close counts as arrived.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Path {
    private final double targetX;
    private final double targetY;
    private final double targetZ;
    private final BlockPos target;
    private final int accuracy;

    public Path(double targetX, double targetY, double targetZ, int accuracy) {
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
        this.target = BlockPos.m_274561_(targetX, targetY, targetZ);
        this.accuracy = accuracy;
    }

    public double getTargetX() {
        return targetX;
    }

    public double getTargetY() {
        return targetY;
    }

    public double getTargetZ() {
        return targetZ;
    }

    public BlockPos getTarget() {
        return target;
    }

    public int getAccuracy() {
        return accuracy;
    }

    @Override
    public String toString() {
        return "Path[" + targetX + ", " + targetY + ", " + targetZ + "]";
    }
}
