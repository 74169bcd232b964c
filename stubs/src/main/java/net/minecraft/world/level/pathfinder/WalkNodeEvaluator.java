// Stand-in for Minecraft's WalkNodeEvaluator: only tells what kind of spot a block position is for a walking mob (no path search).
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class WalkNodeEvaluator {

    // getBlockPathTypeStatic: WALKABLE = free spot with two free blocks and solid ground below
    public static BlockPathTypes m_77604_(BlockGetter level, BlockPos.MutableBlockPos pos) {
        BlockPos at = new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        BlockPathTypes here = typeOf(level.m_8055_(at));
        if (here != BlockPathTypes.OPEN) return here;
        if (typeOf(level.m_8055_(at.m_7494_())) == BlockPathTypes.BLOCKED) return BlockPathTypes.BLOCKED;
        BlockPathTypes below = typeOf(level.m_8055_(at.m_7495_()));
        if (below == BlockPathTypes.BLOCKED || below == BlockPathTypes.LEAVES) return BlockPathTypes.WALKABLE;
        if (below == BlockPathTypes.WATER || below == BlockPathTypes.LAVA) return below;
        return BlockPathTypes.OPEN;
    }

    /** What one block state is for a walker: OPEN (passable), BLOCKED (solid), LEAVES, WATER or LAVA. */
    public static BlockPathTypes typeOf(BlockState state) {
        if (state == null || state.m_60795_()) return BlockPathTypes.OPEN;
        if (isFluid(state, "water")) return BlockPathTypes.WATER;
        if (isFluid(state, "lava")) return BlockPathTypes.LAVA;
        if (state.m_60734_() instanceof LeavesBlock) return BlockPathTypes.LEAVES;
        return state.m_280296_() ? BlockPathTypes.BLOCKED : BlockPathTypes.OPEN;
    }

    private static boolean isFluid(BlockState state, String name) {
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return key != null && key.m_135815_().equals(name);
    }
}
