// Stand-in for Minecraft's BlockEntity: extra data at a block position, saved to NBT and ticked with its level.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    @Nullable
    protected Level f_58857_;
    protected final BlockPos f_58858_;
    protected boolean f_58859_;
    private BlockState blockState;
    private boolean changed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.immutable();
        this.blockState = state;
    }

    /** getLevel. */
    @Nullable
    public Level m_58904_() {
        return f_58857_;
    }

    /** setLevel. */
    public void m_142339_(Level level) {
        this.f_58857_ = level;
    }

    /** getBlockState. */
    public BlockState m_58900_() {
        return blockState;
    }

    /** setBlockState. */
    public void m_155250_(BlockState state) {
        this.blockState = state;
    }

    /** setChanged: marks the data as needing a save. */
    public void m_6596_() {
        // Only this flag is set here, while Minecraft's setChanged also notifies a non-null level
        // that the block entity changed and updates nearby comparators.
        this.changed = true;
    }

    /** isRemoved. */
    public boolean m_58901_() {
        return f_58859_;
    }

    /** setRemoved. */
    public void m_7651_() {
        this.f_58859_ = true;
    }

    /** load. */
    public void m_142466_(CompoundTag tag) {
    }

    /** saveAdditional. */
    protected void m_183515_(CompoundTag tag) {
    }

    /** saveWithoutMetadata. */
    public final CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        changed = false;
        return tag;
    }

    /** getUpdateTag. */
    public CompoundTag m_5995_() {
        return new CompoundTag();
    }

    /** getUpdatePacket. */
    @Nullable
    public Packet<ClientGamePacketListener> m_58483_() {
        return null;
    }

    /** Internal: runs the ticker its block offers, if any. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickInternal() {
        // Unlike Minecraft's ticking wrapper, this does not skip a removed entity, and it asks the
        // block for its ticker on every call instead of keeping one.
        if (f_58857_ != null && blockState.m_60734_() instanceof EntityBlock entityBlock) {
            BlockEntityTicker ticker = entityBlock.m_142354_(f_58857_, blockState, (BlockEntityType) type);
            if (ticker != null) {
                ticker.m_155252_(f_58857_, f_58858_, blockState, this);
            }
        }
    }
}
