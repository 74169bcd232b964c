/*
 * On login, empties every pet slot at or beyond the configured maximum and hands those cards back
 * to the player. collectAndClearOutOfBoundsCards does the capability work and collects each card
 * with its name. onPlayerLoggedIn then gives the cards out, sends one message per card and syncs
 * once.
 */
package com.calnotia.aylelrpgpets.handler;

import com.calnotia.aylelrpgpets.capability.player.PlayerPetData;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.config.PetEquipmentConfigLoader;
import com.calnotia.aylelrpgpets.network.PetDataSyncHelper;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aylelrpgpets")
public class PlayerPetSlotCleanupHandler {

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // The list is empty when the capability is absent or the slot count is within the maximum;
        // in that case nothing is given out or synced.
        List<ReturnedCard> returned = collectAndClearOutOfBoundsCards(player);
        if (returned.isEmpty()) return;

        // A card is passed to m_36176_ only when m_36054_ returns false for it, and every card
        // gets its own message naming it.
        for (ReturnedCard card : returned) {
            if (!player.m_150109_().m_36054_(card.stack())) {
                player.m_36176_(card.stack(), false);
            }
            player.m_213846_(
                    Component.m_237110_("aylelrpgpets.pet.slot_removed_card_returned", card.displayName())
                            .m_130940_(ChatFormatting.GOLD));
        }

        // Menu refresh and client sync run once, after all cards have been handled.
        player.f_36096_.m_182423_();
        PetDataSyncHelper.syncToClient(player);
    }

    private static List<ReturnedCard> collectAndClearOutOfBoundsCards(ServerPlayer player) {
        List<ReturnedCard> returned = new ArrayList<>();

        player.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).ifPresent(data -> {
            int configMax = PetEquipmentConfigLoader.getMaxEquippedPets();
            int slotCount = data.getSlotCount();
            // Example: with configMax 2 and slotCount 4, slots 2 and 3 are checked; with slotCount
            // 2, nothing happens.
            if (slotCount <= configMax) return;

            for (int slot = configMax; slot < slotCount; slot++) {
                ItemStack stack = data.getEquippedPetCard(slot);
                if (!stack.m_41619_()) {
                    // The name is taken before clearSlot runs, while the slot still holds the
                    // card.
                    returned.add(new ReturnedCard(stack.m_41777_(), stack.m_41786_()));
                    clearSlot(data, slot);
                }
            }
        });

        return returned;
    }

    /**
     * Each cleared slot calls markDirty, so the data is flagged even when only one slot changes.
     */
    private static void clearSlot(PlayerPetData data, int slot) {
        data.setEquippedPetCard(slot, ItemStack.f_41583_);
        data.markDirty();
    }

    private PlayerPetSlotCleanupHandler() {}

    /**
     * Keeps each card paired with the name used in its return message.
     */
    private record ReturnedCard(ItemStack stack, Component displayName) {}
}
