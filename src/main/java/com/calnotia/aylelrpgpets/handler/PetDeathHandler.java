/*
 * Flags a player's equipped pet card as dead, with its skill switched off, when the pet entity
 * summoned from that card dies. onPetDeath goes from the dying IPetEntity to its owner UUID and
 * asks PetSummonManager which equipped slot this exact mob fills. It then looks up the online
 * owner through the server's player list and edits that slot in the player's pet-data capability.
 * Finally it marks the data dirty, syncs it to the client and sends the owner a red translated
 * chat message.
 */
package com.calnotia.aylelrpgpets.handler;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.entity.PetSummonManager;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.network.PetDataSyncHelper;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Detects death of a player's summoned pet entity.
 * On death:
 *   - Marks the equipped card as dead
 *   - Deactivates the card's skill
 *   - Syncs the data and notifies the owner
 */
@Mod.EventBusSubscriber(modid = "aylelrpgpets")
public class PetDeathHandler {

    @SubscribeEvent
    public static void onPetDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof IPetEntity pet)) return;
        if (event.getEntity().m_9236_().m_5776_()) return;

        UUID ownerUUID = pet.getPetOwnerUUID();
        if (ownerUUID == null) return;

        // Find which slot this specific entity occupies
        Mob mob = pet.asMob();
        int slot = PetSummonManager.getSlotOfLivePet(ownerUUID, mob);
        // A negative slot means PetSummonManager does not list this mob as a live pet of that
        // owner, so no card is touched.
        if (slot < 0) return;

        MinecraftServer server = mob.m_9236_().m_7654_();
        if (server == null) return;
        ServerPlayer owner = server.m_6846_().m_11259_(ownerUUID);
        // If the owner is not online, the method returns here and the card is not flagged dead.
        if (owner == null) return;

        owner.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).ifPresent(data -> {
            ItemStack card = data.getEquippedPetCard(slot);
            if (card.m_41619_()) return;
            // A card already flagged dead is skipped, so a repeated death event does not resync or
            // resend the message.
            if (PetCardItem.isDead(card)) return; // already dead

            // Mark the card dead and deactivate its skill
            ItemStack copy = card.m_41777_();
            PetCardItem.setDead(copy, true);
            PetCardItem.setSkillActive(copy, false);
            // The edited stack is stored back into the slot before markDirty and the client sync,
            // so the synced data already shows the dead card.
            data.setEquippedPetCard(slot, copy);
            data.markDirty();
            PetDataSyncHelper.syncToClient(owner);

            owner.m_213846_(Component.m_237115_("message.aylelrpgpets.pet.death")
                    .m_130940_(ChatFormatting.RED));
        });
    }

    private PetDeathHandler() {}
}
