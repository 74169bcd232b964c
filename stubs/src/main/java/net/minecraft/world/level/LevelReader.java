// Stand-in for Minecraft's LevelReader: read access to a level's blocks and heights.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockGetter {
    /** isClientSide. */
    boolean m_5776_();

    /** isEmptyBlock. */
    default boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    /** getHeight: the first free y above the highest non-air block in the column. */
    int m_6924_(Heightmap.Types type, int x, int z);

}
