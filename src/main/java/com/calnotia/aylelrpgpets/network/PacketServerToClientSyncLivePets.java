package com.calnotia.aylelrpgpets.network;

import com.calnotia.aylelrpgpets.client.PetLivePetsClientCache;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: entity ids of the local player's pets that are currently
 * spawned in the world.
 *
 * Network shape:
 *   [size:int] [petEntityId:int]…  — an empty array means no pet is spawned.
 */
public class PacketServerToClientSyncLivePets {

    private final int[] petEntityIds;

    public PacketServerToClientSyncLivePets(int[] petEntityIds) {
        this.petEntityIds = petEntityIds;
    }

    public PacketServerToClientSyncLivePets(FriendlyByteBuf buf) {
        int size = buf.readInt();
        // Any count outside 0 to 64 gives an empty array. encode does not cap the count, so
        // sending more than 64 ids arrives as no pets.
        if (size < 0 || size > 64) size = 0; // defensive cap
        this.petEntityIds = new int[size];
        for (int i = 0; i < size; i++) this.petEntityIds[i] = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        // Writes the count first, then one int per id, the same order the reader expects.
        buf.writeInt(petEntityIds.length);
        for (int id : petEntityIds) buf.writeInt(id);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs the cache update only on the client, so a dedicated server never calls
        // the client cache.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PetLivePetsClientCache.apply(petEntityIds)));
        ctx.get().setPacketHandled(true);
    }
}
