/*
 * Sends the server's pet-care entries, a message key and a success flag to the client, which
 * passes them to PetCareListClientApplier. Entries are written as a count followed by each entry,
 * then the key and the flag, and the buffer constructor reads them back in that order.
 */
package com.calnotia.aylelrpgpets.network;

import com.calnotia.aylelrpgpets.client.PetCareListClientApplier;
import com.calnotia.aylelrpgpets.menu.PetMasterMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PacketServerToClientSyncPetCareList {

    private final List<PetMasterMenu.CareEntry> entries;

    private final String messageKey;

    private final boolean success;

    public PacketServerToClientSyncPetCareList(List<PetMasterMenu.CareEntry> entries,
                                               String messageKey, boolean success) {
        // A null list becomes an empty one, so encode writes a count of zero.
        this.entries = entries == null ? List.of() : entries;
        this.messageKey = messageKey == null ? "" : messageKey;
        this.success = success;
    }

    public PacketServerToClientSyncPetCareList(FriendlyByteBuf buf) {
        int size = buf.readInt();
        // A count below 0 or above 64 is replaced by zero, so no entries are read, for example a
        // count of 100 yields an empty list.
        if (size < 0 || size > 64) {
            size = 0;
        }
        List<PetMasterMenu.CareEntry> read = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            read.add(PetMasterMenu.CareEntry.read(buf));
        }
        this.entries = read;
        this.messageKey = buf.m_130136_(128);
        this.success = buf.readBoolean();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(this.entries.size());
        for (PetMasterMenu.CareEntry entry : this.entries) {
            entry.write(buf);
        }
        buf.m_130072_(this.messageKey, 128);
        buf.writeBoolean(this.success);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The applier runs only on the client side, inside the queued work.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                PetCareListClientApplier.apply(this.entries, this.messageKey, this.success)));
        ctx.get().setPacketHandled(true);
    }

}
