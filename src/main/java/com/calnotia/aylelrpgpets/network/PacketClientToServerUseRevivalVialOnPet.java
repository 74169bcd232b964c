/*
 * Carries a request to use a revival vial held in a hand on the pet at a slot; the server passes
 * both values to RevivalVialItem.revive on the main thread.
 */
package com.calnotia.aylelrpgpets.network;

import com.calnotia.aylelrpgpets.item.RevivalVialItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.network.NetworkEvent;

public class PacketClientToServerUseRevivalVialOnPet {

    private final InteractionHand hand;

    private final int slot;

    public PacketClientToServerUseRevivalVialOnPet(InteractionHand hand, int slot) {
        this.hand = hand;
        this.slot = slot;
    }

    /**
     * Reads the hand and the slot in the same order encode writes them.
     */
    public PacketClientToServerUseRevivalVialOnPet(FriendlyByteBuf buf) {
        this.hand = buf.m_130066_(InteractionHand.class);
        this.slot = buf.m_130242_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(this.hand);
        buf.m_130130_(this.slot);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A packet with no sending player is ignored.
            if (player != null) {
                RevivalVialItem.revive(player, this.hand, this.slot);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
