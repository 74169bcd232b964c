package com.calnotia.aylelrpgpets.handler;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.entity.PetSummonManager;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.network.PetDataSyncHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Quand une entité est tuée par un compagnon, retrouve la carte équipée de ce
 * compagnon chez le propriétaire et y ajoute le kill via
 * {@link PetCardItem#addKill(ItemStack, boolean)}, puis resynchronise le client.
 * Serveur uniquement.
 *
 * <p>Déduplication : une même victime n'est créditée qu'une seule fois.</p>
 */
@Mod.EventBusSubscriber(modid = "aylelrpgpets")
public final class PetKillCounterHandler {

    /** Dernière victime créditée. */
    private static int lastCountedVictimId = -1;

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        // The method returns early on one side, so kills are counted only once, on the server.
        if (victim.m_9236_().m_5776_()) return;

        Entity attacker = event.getSource().m_7639_();
        if (!(attacker instanceof IPetEntity pet)) return;
        // Only the last victim id is kept, so repeated death events for the same entity in a row
        // are credited once. The id is recorded before the owner and slot checks, so a victim is
        // marked even when no card ends up credited.
        if (victim.m_19879_() == lastCountedVictimId) return; // déjà crédité
        lastCountedVictimId = victim.m_19879_();

        Player ownerPlayer = pet.getPetOwner();
        if (!(ownerPlayer instanceof ServerPlayer owner)) return;

        Mob liveEntity = pet.asMob();
        // On crédite le slot réel du compagnon qui a éliminé la cible.
        int liveSlot = PetSummonManager.getSlotOfLivePet(owner.m_20148_(), liveEntity);
        if (liveSlot < 0) return;

        final boolean victimIsPlayer = victim instanceof Player;
        final int slot = liveSlot;
        owner.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).ifPresent(data -> {
            // The slot comes from the summon manager and can be outside the capability's current
            // slot count, so it is checked again here.
            if (slot >= data.getSlotCount()) return;
            ItemStack current = data.getEquippedPetCard(slot);
            if (current.m_41619_()) return;

            // The equipped stack is copied, updated, written back with setEquippedPetCard, then
            // marked dirty and synced to the owner.
            ItemStack updated = current.m_41777_();
            PetCardItem.addKill(updated, victimIsPlayer);
            data.setEquippedPetCard(slot, updated);
            data.markDirty();
            PetDataSyncHelper.syncToClient(owner);
        });
    }

    private PetKillCounterHandler() {}
}
