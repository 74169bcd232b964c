/*
 * Carries a client's request to rename a pet card at a given source and slot, and handles it on
 * the server. The name is first validated on a throwaway copy and the funds are checked. A renamed
 * copy is then stored and the price charged, and the original card is put back if the charge
 * fails. After success it refreshes a summoned pet's name when the slot encodes one, records the
 * new name in ranking data by serial, syncs the client and rewards notoriety.
 */
package com.calnotia.aylelrpgpets.network;

import com.calnotia.aylelrpgpets.compat.econ.PetEconomyPayer;
import com.calnotia.aylelrpgpets.config.PetMasterConfigLoader;
import com.calnotia.aylelrpgpets.config.PetNamingConfigLoader;
import com.calnotia.aylelrpgpets.data.PetRankingData;
import com.calnotia.aylelrpgpets.entity.PetMasterEntity;
import com.calnotia.aylelrpgpets.entity.PetSummonManager;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.menu.PetCareListBuilder;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class PacketClientToServerRequestPetRename  {

    private final int cardSlot;

    private final String sourceId;

    private final String requestedName;

    /**
     * Null source or name become empty strings so encode and handle never meet null; an empty
     * source with a negative slot is later read as a summoned-pet slot.
     */
    public PacketClientToServerRequestPetRename(String sourceId, int cardSlot, String requestedName) {
        this.sourceId = sourceId == null ? "" : sourceId;
        this.cardSlot = cardSlot;
        this.requestedName = requestedName == null ? "" : requestedName;
    }

    /**
     * Reads the fields in exactly the order and with the same length limits (128, then 256) that
     * encode writes them; any change must be made in both places.
     */
    public PacketClientToServerRequestPetRename(FriendlyByteBuf buf) {
        this.sourceId = buf.m_130136_(128);
        this.cardSlot = buf.readInt();
        this.requestedName = buf.m_130136_(256);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(this.sourceId, 128);
        buf.writeInt(this.cardSlot);
        buf.m_130072_(this.requestedName, 256);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The work runs later through enqueueWork, while the packet is marked handled at once
        // below.
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }

            ItemStack card = PetCareListBuilder.readStack(player, this.sourceId, this.cardSlot);
            if (card.m_41619_() || !(card.m_41720_() instanceof PetCardItem)) {
                refuse(player, "rename.gone");
                return;
            }

            // The probe copy lets setCustomName check and shape the name without touching the
            // stored card; an empty result means the name was rejected.
            ItemStack probe = card.m_41777_();

            String finalName = PetCardItem.setCustomName(probe, this.requestedName, PetNamingConfigLoader.getMaxNameLength());
            if (finalName.isEmpty()) {
                refuse(player, "rename.invalid");
                return;
            }

            long price = PetNamingConfigLoader.getRenameCost();
            if (!PetEconomyPayer.canAfford(player, price)) {
                refuse(player, "rename.too_poor");
                return;
            }
            // A fresh copy is renamed and stored before payment. The stored card changes only
            // through writeStack.
            ItemStack updated = card.m_41777_();
            PetCardItem.setCustomName(updated, this.requestedName, PetNamingConfigLoader.getMaxNameLength());
            if (!PetCareListBuilder.writeStack(player, this.sourceId, this.cardSlot, updated)) {
                refuse(player, "rename.gone");
                return;
            }
            // canAfford runs first, but charge can still fail and is checked separately; the
            // original card is stored again if it does.
            if (!PetEconomyPayer.charge(player, price)) {
                PetCareListBuilder.writeStack(player, this.sourceId, this.cardSlot, card);
                refuse(player, "rename.payment_failed");
                return;
            }

            // Maps the negative slot to a summon index, for example slot -1 gives index 0 and slot
            // -3 gives index 2.
            if (this.sourceId.isEmpty() && this.cardSlot < 0) {
                PetSummonManager.refreshDisplayName(player, -1 - this.cardSlot);
            }

            if (player.m_20194_() != null) {
                int renameSerial = PetCardItem.getSerial(updated);
                // A serial of zero or below skips the ranking update.
                if (renameSerial > 0) {
                    PetRankingData.get(player.m_20194_()).renamePet(
                            ((PetCardItem) updated.m_41720_()).getCardId(), renameSerial, finalName);
                }
            }
            PetDataSyncHelper.syncToClient(player);
            PetMasterMessenger.sendSuccess(player, "message.aylelrpgpets.rename.done_short");
            PetMasterEntity.rewardNotoriety(player, PetMasterConfigLoader.renamePoints());
            // The chat line reports the final name, the price paid and the currency's translated
            // name.
            player.m_213846_(Component.m_237110_("message.aylelrpgpets.rename.done", finalName, String.valueOf(price), Component.m_237115_(PetEconomyPayer.getCurrencyKey())).m_130940_(ChatFormatting.GREEN));
        });
        ctx.get().setPacketHandled(true);
    }

    private static void refuse(ServerPlayer player, String key) {
        PetMasterMessenger.sendRefusal(player, "message.aylelrpgpets." + key);
    }
}
