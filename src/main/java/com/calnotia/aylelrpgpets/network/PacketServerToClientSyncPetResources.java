/*
 * Sends each pet's current and maximum mana and endurance from server to client as four parallel
 * float arrays. encode writes a count and then, for each pet index, four floats in the order mana,
 * manaMax, endurance, enduranceMax, and the buffer constructor reads them back in that same order.
 * The count is taken from mana's length, so the other three arrays must be at least that long or
 * encode throws an index error. On the client, the arrays are handed to PetResourceClientCache
 * through a client-only nested class.
 */
package com.calnotia.aylelrpgpets.network;

import com.calnotia.aylelrpgpets.client.PetResourceClientCache;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client: Mana และ Endurance ของสัตว์เลี้ยงแต่ละตัว (ค่าปัจจุบัน + ค่าสูงสุด)
 *
 * ข้อมูล: [count:varint] แล้วต่อสัตว์เลี้ยงหนึ่งตัว : mana manaMax endurance enduranceMax (float)
 *
 * ฝั่ง client ส่งต่อให้ PetResourceClientCache
 */
public class PacketServerToClientSyncPetResources {

    /**
     * The same index i in all four arrays describes one pet. The constructor stores the arrays it
     * is given without copying, and the getters return those same arrays.
     */
    private final float[] mana;
    private final float[] manaMax;
    private final float[] endurance;
    private final float[] enduranceMax;

    public PacketServerToClientSyncPetResources(float[] mana, float[] manaMax,
                                                 float[] endurance, float[] enduranceMax) {
        this.mana         = mana;
        this.manaMax      = manaMax;
        this.endurance    = endurance;
        this.enduranceMax = enduranceMax;
    }

    /** count ที่ติดลบหรือเกิน 16 ถือเป็น 0 */
    public PacketServerToClientSyncPetResources(FriendlyByteBuf buf) {
        int count = buf.m_130242_();
        if (count < 0 || count > 16) count = 0;
        this.mana         = new float[count];
        this.manaMax      = new float[count];
        this.endurance    = new float[count];
        this.enduranceMax = new float[count];
        // Floats are read pet by pet rather than array by array; for example, a count of 2 reads 8
        // floats, and the first four belong to pet 0.
        for (int i = 0; i < count; i++) {
            mana[i]         = buf.readFloat();
            manaMax[i]      = buf.readFloat();
            endurance[i]    = buf.readFloat();
            enduranceMax[i] = buf.readFloat();
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(mana.length);
        for (int i = 0; i < mana.length; i++) {
            buf.writeFloat(mana[i]);
            buf.writeFloat(manaMax[i]);
            buf.writeFloat(endurance[i]);
            buf.writeFloat(enduranceMax[i]);
        }
    }

    public float[] getMana()         { return mana; }
    public float[] getManaMax()      { return manaMax; }
    public float[] getEndurance()    { return endurance; }
    public float[] getEnduranceMax() { return enduranceMax; }

    /**
     * Unlike the other sync packets, handle is static and receives the packet as an argument.
     */
    public static void handle(PacketServerToClientSyncPetResources packet,
                              Supplier<NetworkEvent.Context> ctx) {
        // The work is queued onto the main thread first. On a dedicated server the inner supplier
        // is never called, so ClientHandler is never reached.
        ctx.get().enqueueWork(() ->
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.apply(packet)));
        ctx.get().setPacketHandled(true);
    }

    // ── ส่งต่อไปยังแคชฝั่ง client; แยกเป็นคลาส @OnlyIn ไม่ให้โหลดบนเซิร์ฟเวอร์ ──
    @OnlyIn(Dist.CLIENT)
    private static class ClientHandler {
        /**
         * The arrays are passed in the same order as the wire layout: mana, manaMax, endurance,
         * enduranceMax.
         */
        static void apply(PacketServerToClientSyncPetResources packet) {
            PetResourceClientCache.accept(
                    packet.getMana(), packet.getManaMax(),
                    packet.getEndurance(), packet.getEnduranceMax());
        }
    }
}
