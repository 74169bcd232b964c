/*
 * Manages which pet cards sit in a player's pet slots, which are held in the PLAYER_PET_DATA
 * capability, and keeps ranking data, the inventory and summoned pets in step with them. To equip,
 * equipPet checks the card and the slot and despawns the slot's pet. It then records the player as
 * the card's master and tier in PetRankingData, hands back the previous card, ejects souls the
 * player's notoriety no longer allows, and stores the new card. To unequip, unequipPet needs
 * hasRoomForCard to find space, then despawns the pet and returns the card. Each successful path
 * marks the data dirty and calls PetDataSyncHelper.syncToClient; equipping also summons from the
 * slot afterwards.
 */
package com.calnotia.aylelrpgpets.handler;

import com.calnotia.aylelrpgpets.capability.player.PlayerPetData;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.config.PetEquipmentConfigLoader;
import com.calnotia.aylelrpgpets.config.PetSoulConfigLoader;
import com.calnotia.aylelrpgpets.data.PetRankingData;
import com.calnotia.aylelrpgpets.entity.PetSummonManager;
import com.calnotia.aylelrpgpets.item.ModPetItems;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.item.PetSoulItem;
import com.calnotia.aylelrpgpets.network.PetDataSyncHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class PlayerPetEquipHandler {

    /**
     * The slot must be below both getMaxEquippedPets and the data's own slot count; with a
     * configured maximum of 3, slot 3 is rejected before the capability is read. Returns true when
     * the card was stored, or when that same stack is already in the slot.
     */
    public static boolean equipPet(ServerPlayer player, int slot, ItemStack cardStack) {
        if (cardStack.m_41619_()) return false;
        if (!(cardStack.m_41720_() instanceof PetCardItem)) return false;

        if (slot < 0 || slot >= PetEquipmentConfigLoader.getMaxEquippedPets()) return false;

        // A one-element array lets the lambda report its result; it stays false if the capability
        // is absent or the slot check fails.
        boolean[] success = {false};

        player.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).ifPresent(data -> {
            if (slot >= data.getSlotCount()) return;

            // This is a reference comparison, so only the very stack object already in the slot
            // takes this shortcut. It still sets success, so the client is synced and the slot is
            // summoned again.
            if (data.getEquippedPetCard(slot) == cardStack) {
                success[0] = true;
                return;
            }

            // The old pet is despawned before its card leaves the slot, so no summoned pet remains
            // tied to a card the player now holds.
            PetSummonManager.despawnPet(player, slot);

            ItemStack toStore = cardStack.m_41777_();
            cardStack.m_41774_(1);
            PetCardItem.setLastMaster(toStore, player);

            // Ranking entries are keyed by the card's species and serial and are updated only when
            // a server is available.
            if (player.m_20194_() != null) {
                PetRankingData ranking = PetRankingData.get(player.m_20194_());
                String cardId = ((PetCardItem) toStore.m_41720_()).getCardId();
                ranking.updateMaster(
                        cardId,
                        PetCardItem.getSerial(toStore),
                        player.m_20148_(),
                        player.m_36316_().getName()
                );
                ranking.updateTier(
                        cardId,
                        PetCardItem.getSerial(toStore),
                        PetCardItem.getCardLevel(toStore)
                );
            }

            // This must run before setEquippedPetCard, because returnCardToInventory reads and
            // clears the slot; called afterwards, it would hand back the newly stored card.
            returnCardToInventory(player, data, slot);

            // Souls are ejected from toStore before it is stored, so the card saved in the slot
            // never keeps a soul in a receptacle closed at the player's notoriety.
            ejectSoulsAboveNotoriety(player, toStore);

            data.setEquippedPetCard(slot, toStore);

            data.markDirty();
            player.f_36096_.m_182423_();
            success[0] = true;
        });

        // Sync and summon run outside the lambda, and only after the slot change has succeeded.
        if (success[0]) {
            PetDataSyncHelper.syncToClient(player);
            summonFromSlot(player, slot);
        }

        return success[0];
    }

    /**
     * Unlike equipPet, there is no check against the configured maximum, so slots beyond it can
     * still be emptied. Returns false for a negative, out-of-range or empty slot, or when no
     * inventory room is found.
     */
    public static boolean unequipPet(ServerPlayer player, int slot) {
        if (slot < 0) return false;

        boolean[] success = {false};

        player.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).ifPresent(data -> {
            if (slot >= data.getSlotCount()) return;

            ItemStack equipped = data.getEquippedPetCard(slot);
            if (equipped.m_41619_()) return;

            // The room check comes before the despawn, so when it fails, the pet and the card stay
            // where they are and only the red message is sent.
            if (!hasRoomForCard(player, equipped)) {
                player.m_213846_(
                        Component.m_237115_("aylelrpgpets.pet.unequip_inventory_full")
                                .m_130940_(ChatFormatting.RED));
                return;
            }

            PetSummonManager.despawnPet(player, slot);
            returnCardToInventory(player, data, slot);

            data.markDirty();
            player.f_36096_.m_182423_();
            success[0] = true;
        });

        if (success[0]) {
            PetDataSyncHelper.syncToClient(player);
        }

        return success[0];
    }

    /**
     * Does nothing for an empty slot. Otherwise it passes the m_41777_ result to the inventory,
     * falls back to m_36176_ when m_36054_ returns false, and resets the slot to f_41583_. Callers
     * are responsible for markDirty.
     */
    private static void returnCardToInventory(ServerPlayer player, PlayerPetData data, int slot) {
        ItemStack equipped = data.getEquippedPetCard(slot);
        if (equipped.m_41619_()) return;

        ItemStack toReturn = equipped.m_41777_();
        if (!player.m_150109_().m_36054_(toReturn)) {
            player.m_36176_(toReturn, false);
        }
        data.setEquippedPetCard(slot, ItemStack.f_41583_);
    }

    /**
     * Scans f_35974_ in order and stops at the first slot with m_41619_ true, or at the first
     * stack matching per m_150942_ whose m_41613_ is below m_41741_. At 15 of 16 that counts as
     * room; at 16 of 16 the scan moves on.
     */
    private static boolean hasRoomForCard(ServerPlayer player, ItemStack card) {
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            ItemStack slotStack = inv.f_35974_.get(i);
            if (slotStack.m_41619_()) return true;
            if (ItemStack.m_150942_(slotStack, card)
                    && slotStack.m_41613_() < slotStack.m_41741_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The card is read back from the capability rather than passed in, so the summon uses whatever
     * equipPet left in the slot.
     */
    private static void summonFromSlot(ServerPlayer player, int slot) {
        player.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).ifPresent(data -> {
            ItemStack stored = data.getEquippedPetCard(slot);
            if (stored.m_41619_()) return;
            if (PetCardItem.isDead(stored)) {
                // a dead pet is not summoned; the owner is told instead
                player.m_213846_(
                        Component.m_237115_("message.aylelrpgpets.pet.equip_dead")
                                .m_130940_(ChatFormatting.RED));
                return;
            }
            PetSummonManager.summonPet(player, slot, stored);
        });
    }

    /**
     * Returns how many souls were ejected, and 0 for a non-card or a card with no souls. A
     * receptacle index i is emptied when isReceptacleOpen(i, notoriety) is false. Only souls whose
     * species maps to a PetSoulItem are counted and given back as items.
     */
    public static int ejectSoulsAboveNotoriety(ServerPlayer player, ItemStack card) {
        if (!(card.m_41720_() instanceof PetCardItem) || !PetCardItem.hasSouls(card))
            return 0;

        int notoriety = PetSoulConfigLoader.serverNotorietyLevel(player);
        PetCardItem.SoulOnCard[] souls = PetCardItem.getSouls(card);
        int ejected = 0;

        for (int i = 0; i < souls.length; i++) {
            if (souls[i] == null) continue;
            if (PetSoulConfigLoader.isReceptacleOpen(i, notoriety)) continue;

            PetCardItem.SoulOnCard removed = PetCardItem.removeSoul(card, i);
            if (removed == null) continue;

            PetSoulItem item = ModPetItems.soulOf(removed.speciesId());
            if (item == null) continue;

            ItemStack soulStack = item.create(removed.bonuses());
            if (!player.m_150109_().m_36054_(soulStack)) {
                player.m_36176_(soulStack, false);
            }
            ejected++;
        }

        // One message reports the total, rather than one message per soul.
        if (ejected > 0) {
            player.m_213846_(Component.m_237110_(
                    "message.aylelrpgpets.souls.ejected_notoriety", ejected)
                    .m_130940_(ChatFormatting.GOLD));
        }

        return ejected;
    }

    /**
     * Only static methods are used, so no instances are made.
     */
    private PlayerPetEquipHandler() {}
}
