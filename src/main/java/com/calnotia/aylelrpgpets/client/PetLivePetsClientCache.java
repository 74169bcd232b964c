package com.calnotia.aylelrpgpets.client;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PetLivePetsClientCache {

    /** Live entity id per slot (0 = absent). Parallel to the player pet data slots. */
    private static int[] petEntityIds = new int[0];

    /** Overwrite the cache from a server snapshot. */
    public static void apply(int[] entityIds) {
        // The array is stored as passed, not copied. Null becomes empty, so getLivePet never sees
        // a null array.
        petEntityIds = entityIds == null ? new int[0] : entityIds;
    }

    /**
     * Resolves the live pet entity for a slot, or {@code null} if the slot is empty or the entity
     * isn't a living, alive pet in the client world.
     */
    public static LivingEntity getLivePet(int slot) {
        if (slot < 0 || slot >= petEntityIds.length) {
            return null;
        }
        int id = petEntityIds[slot];
        // 0 means an empty slot, so an entity whose id is 0 can never be returned.
        if (id == 0) {
            return null;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return null;
        }
        // The id is looked up again on every call. The checks below reject ids that now point to a
        // non-living, non-pet or dead entity.
        Entity entity = mc.f_91073_.m_6815_(id);
        if (!(entity instanceof LivingEntity livingPet)) {
            return null;
        }
        if (!(entity instanceof IPetEntity)) {
            return null;
        }
        if (!livingPet.m_6084_()) {
            return null;
        }
        return livingPet;
    }

    @SubscribeEvent
    public static void onClientLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Reset on logout so slot ids from one session are never looked up in the next world.
        petEntityIds = new int[0];
    }

    private PetLivePetsClientCache() {
    }
}
