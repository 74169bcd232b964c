// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: a block entity's update tag sent to the client.
package net.minecraft.network.protocol.game;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockEntity blockEntity;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockEntity blockEntity, CompoundTag tag) {
        this.blockEntity = blockEntity;
        this.tag = tag;
    }

    // create(blockEntity): carries the block entity's update tag
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) {
        return new ClientboundBlockEntityDataPacket(blockEntity, blockEntity.m_5995_());
    }

    public BlockEntity getBlockEntity() {
        return blockEntity;
    }

    public CompoundTag getTag() {
        return tag;
    }
}
