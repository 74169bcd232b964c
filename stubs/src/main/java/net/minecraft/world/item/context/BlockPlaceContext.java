// Stand-in for Minecraft's BlockPlaceContext: where a block would go when a stack is used on a face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class BlockPlaceContext extends UseOnContext {
    private final BlockPos relativePos;
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.m_43718_());
        BlockPos clicked = context.m_8083_();
        this.replaceClicked = context.m_43725_().m_8055_(clicked).m_60795_();
        this.relativePos = clicked.m_121945_(context.m_43719_());
    }

    /** getClickedPos: the clicked block if it can be replaced, else the block beside the clicked face. */
    @Override
    public BlockPos m_8083_() {
        return replaceClicked ? super.m_8083_() : relativePos;
    }

    /** canPlace: the target position holds a replaceable (empty) block. */
    public boolean m_7059_() {
        BlockState target = m_43725_().m_8055_(m_8083_());
        return target.m_60795_();
    }

}
