/*
 * Carries the player's equipped pet cards from server to client as a slot count and a list of
 * stacks, each stack prefixed by a presence flag. The buffer constructor reads fields in exactly
 * the order encode writes them, so the two must change together. handle passes the decoded list,
 * wrapped read-only, to PetClientDataApplier, and only when running on the client.
 */
package com.calnotia.aylelrpgpets.network;

import com.calnotia.aylelrpgpets.client.PetClientDataApplier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Snapshot of the equipped pet cards, sent Server → Client.
 *
 * Wire shape:
 *   [slotCount:int]
 *   [stackCount:int]
 *   [each stack: present:boolean [nbt if present]]
 *
 * The receiver ({@link PetClientDataApplier}) applies the result on the client.
 */
public class PacketServerToClientSyncPetData {

    /**
     * slotCount is sent separately from the list, so the client still receives it when the list
     * size differs from it or was clamped to zero.
     */
    private final int             slotCount;
    private final List<ItemStack> cards;

    public PacketServerToClientSyncPetData(int slotCount, List<ItemStack> cards) {
        this.slotCount = slotCount;
        this.cards     = cards;
    }

    public PacketServerToClientSyncPetData(FriendlyByteBuf buf) {
        this.slotCount = buf.readInt();
        int size = buf.readInt();
        // Defensive clamp, never trust a count read off the wire for sizing
        // an ArrayList.
        if (size < 0 || size > 64) size = 0;
        List<ItemStack> read = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            boolean present = buf.readBoolean();
            // An absent slot still adds an entry, which keeps list indices matching slot
            // positions; for example, flags false,true give index 0 = f_41583_ and index 1 = the
            // decoded card.
            if (!present) { read.add(ItemStack.f_41583_); continue; }
            CompoundTag tag = buf.m_130260_();
            read.add(tag == null ? ItemStack.f_41583_ : ItemStack.m_41712_(tag));
        }
        this.cards = read;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(slotCount);
        buf.writeInt(cards.size());
        for (int i = 0; i < cards.size(); i++) {
            ItemStack stack = cards.get(i);
            // Stacks for which m_41619_ holds are written as a single false flag with no tag, and
            // they decode back as f_41583_.
            if (stack.m_41619_()) {
                buf.writeBoolean(false);
            } else {
                buf.writeBoolean(true);
                buf.m_130079_(stack.m_41739_(new CompoundTag()));
            }
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The applier gets an unmodifiable view, so it cannot change the packet's list.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PetClientDataApplier.apply(slotCount, Collections.unmodifiableList(cards))));
        ctx.get().setPacketHandled(true);
    }
}
