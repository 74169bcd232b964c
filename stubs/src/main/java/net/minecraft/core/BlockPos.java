// Stand-in for Minecraft's BlockPos: an immutable block position with offsets and neighbours.
package net.minecraft.core;

/**
 * Positions are immutable, and offset returns this for a zero step; only MutableBlockPos changes
 * in place through set and move, so code that keeps one must take immutable() first.
 */
public class BlockPos extends Vec3i {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i v) {
        this(v.m_123341_(), v.m_123342_(), v.m_123343_());
    }

    // containing(x, y, z): the block holding that point
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }

    // relative(Direction)
    public BlockPos m_121945_(Direction d) {
        return offset(d.getStepX(), d.getStepY(), d.getStepZ());
    }

    // subtract(Vec3i)
    public BlockPos m_121996_(Vec3i v) {
        return offset(-v.m_123341_(), -v.m_123342_(), -v.m_123343_());
    }

    // above
    public BlockPos m_7494_() {
        return offset(0, 1, 0);
    }

    // below
    public BlockPos m_7495_() {
        return offset(0, -1, 0);
    }

    public BlockPos immutable() {
        return this;
    }

    // mutable(): a mutable copy
    public MutableBlockPos m_122032_() {
        return new MutableBlockPos(x, y, z);
    }

    public long asLong() {
        return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF);
    }

    public static BlockPos of(long packed) {
        int x = (int) (packed >> 38);
        int z = (int) (packed << 26 >> 38);
        int y = (int) (packed << 52 >> 52);
        return new BlockPos(x, y, z);
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos set(int nx, int ny, int nz) {
            x = nx;
            y = ny;
            z = nz;
            return this;
        }

        public MutableBlockPos move(Direction d) {
            return set(x + d.getStepX(), y + d.getStepY(), z + d.getStepZ());
        }

        @Override
        public BlockPos offset(int dx, int dy, int dz) {
            return new BlockPos(x + dx, y + dy, z + dz);
        }

        @Override
        public BlockPos immutable() {
            return new BlockPos(x, y, z);
        }
    }
}
