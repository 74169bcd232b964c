// Stand-in for Minecraft's Direction: the six block faces with their axis, offsets and opposite.
package net.minecraft.core;

/**
 * Six faces with unit steps; getOpposite pairs DOWN/UP, NORTH/SOUTH and WEST/EAST, and only the Y
 * axis counts as not horizontal.
 */
public enum Direction {
    DOWN(Axis.Y, 0, -1, 0),
    UP(Axis.Y, 0, 1, 0),
    NORTH(Axis.Z, 0, 0, -1),
    SOUTH(Axis.Z, 0, 0, 1),
    WEST(Axis.X, -1, 0, 0),
    EAST(Axis.X, 1, 0, 0);

    private final Axis axis;
    private final int dx;
    private final int dy;
    private final int dz;

    Direction(Axis axis, int dx, int dy, int dz) {
        this.axis = axis;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    // getOpposite
    public Direction m_122424_() {
        switch (this) {
            case DOWN: return UP;
            case UP: return DOWN;
            case NORTH: return SOUTH;
            case SOUTH: return NORTH;
            case WEST: return EAST;
            default: return WEST;
        }
    }

    // getAxis
    public Axis m_122434_() {
        return axis;
    }

    public int getStepX() {
        return dx;
    }

    public int getStepY() {
        return dy;
    }

    public int getStepZ() {
        return dz;
    }

    public enum Axis {
        X, Y, Z;

        // isHorizontal
        public boolean m_122479_() {
            return this != Y;
        }
    }
}
