// Stand-in for Minecraft's LevelAccessor: read and write access to a level.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor extends LevelReader {
    /** setBlock. */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    /** removeBlock. */
    boolean m_7471_(BlockPos pos, boolean isMoving);

    /** destroyBlock. */
    boolean m_46961_(BlockPos pos, boolean dropBlock);

    /** addFreshEntity. */
    boolean m_7967_(Entity entity);

    /** getServer. */
    @Nullable
    MinecraftServer m_7654_();

    /** getRandom. */
    RandomSource m_213780_();

    /** getDifficulty. */
    Difficulty m_46791_();

    /** getGameTime. */
    long m_46467_();
}
