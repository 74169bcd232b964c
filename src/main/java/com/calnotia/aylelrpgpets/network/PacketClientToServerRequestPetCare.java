package com.calnotia.aylelrpgpets.network;

import com.calnotia.aylelrpgpets.compat.econ.PetEconomyPayer;
import com.calnotia.aylelrpgpets.config.PetMasterConfigLoader;
import com.calnotia.aylelrpgpets.entity.PetMasterEntity;
import com.calnotia.aylelrpgpets.entity.PetSummonManager;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.menu.PetCareListBuilder;
import com.calnotia.aylelrpgpets.menu.PetMasterMenu;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → serveur : le joueur demande à soigner (ou ressusciter) la carte-pet
 * du slot {@code careSlot} de la source {@code sourceId}.
 * On refait ici les vérifications (entrée encore valide, assez d'argent), on
 * débite, on soigne la carte-pet et on la réécrit via la source.
 */
public class PacketClientToServerRequestPetCare {

    private final String sourceId;
    private final int careSlot;

    public PacketClientToServerRequestPetCare(String sourceId, int careSlot) {
        this.sourceId = sourceId == null ? "" : sourceId;
        this.careSlot = careSlot;
    }

    public PacketClientToServerRequestPetCare(FriendlyByteBuf buf) {
        this.sourceId = buf.m_130136_(128);
        this.careSlot = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(sourceId, 128);
        buf.writeInt(careSlot);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // On retrouve l'entrée côté serveur à partir de la source et du slot.
            PetMasterMenu.CareEntry entry = PetCareListBuilder.find(player, sourceId, careSlot);
            // Entry and stack are looked up again on the server from sourceId and careSlot,
            // because the client's list may be out of date.
            if (entry == null) { refuse(player, "care.gone"); return; }

            ItemStack card = PetCareListBuilder.readStack(player, sourceId, careSlot);
            if (card.m_41619_() || !(card.m_41720_() instanceof PetCardItem)) {
                refuse(player, "care.gone");
                return;
            }
            // Double vérification du solde avant de toucher à l'argent.
            if (!PetEconomyPayer.canAfford(player, entry.price())) {
                refuse(player, "care.too_poor");
                return;
            }
            // Une carte équipée est un pet INVOQUÉ : on le rappelle avant de
            // modifier la carte, puis on relit la carte.
            boolean equipped = sourceId.isEmpty() && careSlot == PetCareListBuilder.SLOT_EQUIPPED;
            if (equipped) {
                PetSummonManager.despawnPet(player, 0);
                card = PetCareListBuilder.readStack(player, careSlot);
                // If the re-read finds no card, the request stops before any money is charged.
                if (card.m_41619_()) { refuse(player, "care.gone"); return; }
            }
            // Healing works on a copy, and the stored card only changes through writeStack.
            ItemStack healed = card.m_41777_();
            // Both branches refill health to 1.0, and a dead card also has its dead flag cleared.
            if (entry.dead()) {
                PetCardItem.setDead(healed, false);
                PetCardItem.setHealthRatio(healed, 1.0f);
            } else {
                PetCardItem.setHealthRatio(healed, 1.0f);
            }
            if (!PetCareListBuilder.writeStack(player, sourceId, careSlot, healed)) {
                if (equipped) PetSummonManager.summonPet(player, 0, card);
                refuse(player, "care.gone");
                return;
            }
            // Le débit passe au tout dernier moment.
            if (!PetEconomyPayer.charge(player, entry.price())) {
                PetCareListBuilder.writeStack(player, sourceId, careSlot, card);
                if (equipped) PetSummonManager.summonPet(player, 0, card);
                refuse(player, "care.payment_failed");
                return;
            }
            // The pet is re-summoned from the healed copy, so it comes back at full health.
            if (equipped) PetSummonManager.summonPet(player, 0, healed);
            PetDataSyncHelper.syncToClient(player);

            player.m_213846_(Component.m_237110_(
                    entry.dead() ? "message.aylelrpgpets.care.revived"
                                 : "message.aylelrpgpets.care.healed",
                    String.valueOf(entry.price()),
                    Component.m_237115_(PetEconomyPayer.getCurrencyKey()))
                    .m_130940_(ChatFormatting.GREEN));
            // Effet de soin du Pet Master et gain de réputation.
            PetMasterEntity.playHealFor(player);
            Item healedCard = healed.m_41720_();
            // Reputation depends on the card's rarity, which is null when the item is not a
            // PetCardItem, and on whether this was a revival.
            PetMasterEntity.rewardNotoriety(player, PetMasterConfigLoader.carePoints(
                    healedCard instanceof PetCardItem healedPet ? healedPet.getRarity() : null,
                    entry.dead()));
            PetMasterMessenger.sendSuccess(player, entry.dead()
                    ? "message.aylelrpgpets.care.revived_short"
                    : "message.aylelrpgpets.care.healed_short");
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Keys are passed without the "message.aylelrpgpets." prefix, for example "care.gone".
     */
    private static void refuse(ServerPlayer player, String key) {
        PetMasterMessenger.sendRefusal(player, "message.aylelrpgpets." + key);
    }
}
