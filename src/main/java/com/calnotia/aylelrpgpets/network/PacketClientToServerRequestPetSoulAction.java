/*
 * Carries a client's request to extract a soul from a pet card, bind a soul into one of a card's
 * receptacles, or unbind one, and runs it on the server. handle checks that a PetMasterMenu is
 * open, turns the source and slot into a CardRef and dispatches on the action byte. Each action
 * validates first, checks funds, changes a copy of the card, writes it back through read and
 * write, and charges last, restoring the old card when the charge fails. An equipped pet is
 * despawned before its card changes and summoned again by finish.
 */
package com.calnotia.aylelrpgpets.network;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.api.type.PetStatType;
import com.calnotia.aylelrpgpets.compat.econ.PetEconomyPayer;
import com.calnotia.aylelrpgpets.config.PetMasterConfigLoader;
import com.calnotia.aylelrpgpets.config.PetSoulConfigLoader;
import com.calnotia.aylelrpgpets.data.PetRankingData;
import com.calnotia.aylelrpgpets.entity.PetMasterEntity;
import com.calnotia.aylelrpgpets.entity.PetSummonManager;
import com.calnotia.aylelrpgpets.item.ModPetItems;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.item.PetSoulItem;
import com.calnotia.aylelrpgpets.menu.PetCareListBuilder;
import com.calnotia.aylelrpgpets.menu.PetMasterMenu;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class PacketClientToServerRequestPetSoulAction  {

    /**
     * Action codes carried in the first byte; any other value reaches the empty default branch and
     * does nothing.
     */
    public static final byte ACTION_EXTRACT = 0;

    public static final byte ACTION_BIND = 1;

    public static final byte ACTION_UNBIND = 2;

    /**
     * Prefix shared by every translation key sent from this class.
     */
    private static final String M = "message.aylelrpgpets.souls.";

    private final byte action;

    private final String cardSourceId;

    private final int cardSlot;

    private final String soulSourceId;

    private final int soulSlot;

    /**
     * Receptacle index used by bind and unbind, which accept only 0 to 6.
     */
    private final int receptacle;

    public PacketClientToServerRequestPetSoulAction(byte action, String cardSourceId, int cardSlot,
                                                    String soulSourceId, int soulSlot, int receptacle) {
        this.action = action;
        this.cardSourceId = cardSourceId == null ? "" : cardSourceId;
        this.cardSlot = cardSlot;
        this.soulSourceId = soulSourceId == null ? "" : soulSourceId;
        this.soulSlot = soulSlot;
        this.receptacle = receptacle;
    }

    /**
     * Field order and the 128 length limits must match encode exactly.
     */
    public PacketClientToServerRequestPetSoulAction(FriendlyByteBuf buf) {
        this.action = buf.readByte();
        this.cardSourceId = buf.m_130136_(128);
        this.cardSlot = buf.readInt();
        this.soulSourceId = buf.m_130136_(128);
        this.soulSlot = buf.readInt();
        this.receptacle = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeByte(this.action);
        buf.m_130072_(this.cardSourceId, 128);
        buf.writeInt(this.cardSlot);
        buf.m_130072_(this.soulSourceId, 128);
        buf.writeInt(this.soulSlot);
        buf.writeInt(this.receptacle);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }
            // Requests arriving while no PetMasterMenu is open are dropped without a message.
            if (!(player.f_36096_ instanceof PetMasterMenu)) {
                return;
            }

            CardRef card = cardRef(this.cardSourceId, this.cardSlot);
            if (card == null) {
                refuse(player, "gone");
                return;
            }
            switch (action) {
                case ACTION_EXTRACT -> extract(player, card);
                case ACTION_BIND -> bind(player, card);
                case ACTION_UNBIND -> unbind(player, card);
                default -> { }
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Works only on reserve cards with no gear and no souls. The card is removed before the roll,
     * so it is used up whether or not extraction succeeds. The roll is a value in [0, 100)
     * compared with the configured percent: with 35 percent, a draw of 0.30 gives 30, which
     * succeeds.
     */
    private void extract(ServerPlayer player, CardRef ref) {
        if (ref.equipped()) {
            refuse(player, "extract_equipped");
            return;
        }

        PetCareListBuilder.CardReserves reserves = PetCareListBuilder.openReserves(player);
        ItemStack card = reserves.get(ref.sourceId(), ref.slot());
        if (!(card.m_41720_() instanceof PetCardItem cardItem)) {
            refuse(player, "gone");
            return;
        }

        if (PetCardItem.hasGear(card) || PetCardItem.hasSouls(card)) {
            refuse(player, "extract_burdened");
            return;
        }

        PetSoulItem soulItem = ModPetItems.soulOf(cardItem.getCardId());
        if (soulItem == null) {
            refuse(player, "extract_no_soul");
            return;
        }

        PetTooltipStyle.Rarity rarity = cardItem.getRarity();
        double successPercent = PetSoulConfigLoader.getExtractionSuccessPercent(
                rarity, PetCardItem.getCardLevel(card));

        int serial = PetCardItem.getSerial(card);
        // A copy is kept because removing one from the reserves can leave the original stack
        // changed; the copy drives the animation and the level used for notoriety.
        ItemStack shownCard = card.m_41777_();
        if (reserves.removeOne(ref.sourceId(), ref.slot()).m_41619_()) {
            refuse(player, "gone");
            return;
        }
        // The pet leaves the ranking data only when the server is present and the serial is
        // positive.
        if (player.m_20194_() != null && serial > 0) {
            PetRankingData.get(player.m_20194_()).removePet(cardItem.getCardId(), serial);
        }

        boolean success = ThreadLocalRandom.current().nextDouble() * 100.0 < successPercent;

        PetMasterEntity.playSoulFor(player, shownCard, success);
        PetMasterEntity.rewardNotoriety(player,
                PetMasterConfigLoader.extractionPoints(
                        rarity, PetCardItem.getCardLevel(shownCard), success));
        if (success) {
            giveToPlayer(player, soulItem.create(
                    PetSoulConfigLoader.getSpeciesBonuses(cardItem.getCardId(), rarity)));
            PetMasterMessenger.sendSuccess(player, M + "extract_success");
        } else {
            PetMasterMessenger.sendRefusal(player, M + "extract_failure");
        }
    }

    /**
     * Checks run in order (receptacle range, soul slot, card, notoriety lock, free receptacle,
     * soul item, funds) before anything is changed.
     */
    private void bind(ServerPlayer player, CardRef ref) {
        if (receptacle < 0 || receptacle >= 7) {
            refuse(player, "invalid");
            return;
        }
        // An empty soul source means the player's inventory.
        String soulSource = this.soulSourceId.isEmpty()
                ? "aylelrpgleveling:inventory"
                : this.soulSourceId;
        if (soulSlot < 0) {
            refuse(player, "soul_gone");
            return;
        }

        PetCareListBuilder.CardReserves reserves = PetCareListBuilder.openReserves(player);
        ItemStack card = read(player, reserves, ref);
        if (!(card.m_41720_() instanceof PetCardItem)) {
            refuse(player, "gone");
            return;
        }

        int notoriety = PetSoulConfigLoader.serverNotorietyLevel(player);
        // Whether a receptacle is open depends on the player's notoriety level on the server.
        if (!PetSoulConfigLoader.isReceptacleOpen(receptacle, notoriety)) {
            refuse(player, "locked");
            return;
        }

        PetCardItem.SoulOnCard[] souls = PetCardItem.getSouls(card);
        if (souls[receptacle] != null) {
            refuse(player, "occupied");
            return;
        }

        ItemStack soulStack = reserves.get(soulSource, soulSlot);
        if (!(soulStack.m_41720_() instanceof PetSoulItem soulItem)) {
            refuse(player, "soul_gone");
            return;
        }

        PetTooltipStyle.Rarity soulRarity = soulItem.getRarity();
        // Bonuses stored on the soul stack are used if present, otherwise the species defaults for
        // its rarity.
        Map<PetStatType, Integer> bonuses = PetSoulItem.bonusesOrDefault(soulStack,
                PetSoulConfigLoader.getSpeciesBonuses(soulItem.getSpeciesId(), soulRarity));

        long price = PetSoulConfigLoader.getBindPrice(soulRarity);
        if (!PetEconomyPayer.canAfford(player, price)) {
            refuse(player, "too_poor");
            return;
        }

        // An equipped pet is despawned first and its card read again from the equipped slot, so
        // the copy changed below is the one stored after the despawn.
        if (ref.equipped()) {
            PetSummonManager.despawnPet(player, 0);
            card = PetCareListBuilder.readStack(player, PetCareListBuilder.SLOT_EQUIPPED);
            if (!(card.m_41720_() instanceof PetCardItem)) {
                refuse(player, "gone");
                return;
            }
        }
        // Reserves are reopened after the despawn, so the soul is removed from the current
        // contents.
        reserves = PetCareListBuilder.openReserves(player);
        if (reserves.removeOne(soulSource, soulSlot).m_41619_()) {
            refuse(player, "soul_gone");
            return;
        }
        ItemStack updated = card.m_41777_();
        PetCardItem.setSoul(updated, receptacle, soulItem.getSpeciesId(), bonuses);
        // If the card can't be stored, the soul already removed is recreated with the same bonuses
        // and handed back.
        if (!write(player, reserves, ref, updated)) {
            giveToPlayer(player, soulItem.create(bonuses));
            refuse(player, "gone");
            return;
        }
        // The charge comes last; if it fails, the card and the soul are given back.
        if (!PetEconomyPayer.charge(player, price)) {
            // Rollback: the old card is stored again, the soul returned, and an equipped pet
            // resummoned with the old card.
            write(player, reserves, ref, card);
            giveToPlayer(player, soulItem.create(bonuses));
            if (ref.equipped()) PetSummonManager.summonPet(player, 0, card);
            refuse(player, "payment_failed");
            return;
        }
        PetMasterEntity.playSoulFor(player, updated, true);
        PetMasterEntity.rewardNotoriety(player,
                PetMasterConfigLoader.bindPoints(soulRarity));
        finish(player, ref, updated, "bound", price, M + "bind_success", true);
    }

    /**
     * Mirrors bind: validate, check funds, despawn if equipped, store the card without the soul,
     * then charge, and only after a successful charge roll whether the soul survives.
     */
    private void unbind(ServerPlayer player, CardRef ref) {
        if (receptacle < 0 || receptacle >= 7) {
            refuse(player, "invalid");
            return;
        }
        PetCareListBuilder.CardReserves reserves = PetCareListBuilder.openReserves(player);
        ItemStack card = read(player, reserves, ref);
        if (!(card.m_41720_() instanceof PetCardItem)) {
            refuse(player, "gone");
            return;
        }

        PetCardItem.SoulOnCard soul = PetCardItem.getSouls(card)[receptacle];
        if (soul == null) {
            refuse(player, "empty_receptacle");
            return;
        }

        PetSoulItem soulItem = ModPetItems.soulOf(soul.speciesId());
        if (soulItem == null) {
            refuse(player, "invalid");
            return;
        }

        PetTooltipStyle.Rarity rarity =
                PetSoulItem.rarityOfSpecies(soul.speciesId());
        long price = PetSoulConfigLoader.getUnbindPrice(rarity);
        if (!PetEconomyPayer.canAfford(player, price)) {
            refuse(player, "too_poor");
            return;
        }

        if (ref.equipped()) {
            PetSummonManager.despawnPet(player, 0);
            card = PetCareListBuilder.readStack(player, PetCareListBuilder.SLOT_EQUIPPED);
            // After the despawn the re-read card must still hold a soul in that receptacle.
            if (!(card.m_41720_() instanceof PetCardItem) || PetCardItem.getSouls(card)[receptacle] == null) {
                refuse(player, "gone");
                return;
            }
        }
        ItemStack updated = card.m_41777_();
        PetCardItem.removeSoul(updated, receptacle);
        reserves = PetCareListBuilder.openReserves(player);
        if (!write(player, reserves, ref, updated)) {
            refuse(player, "gone");
            return;
        }
        // The charge comes last; if it fails, the card gets its soul back.
        if (!PetEconomyPayer.charge(player, price)) {
            write(player, reserves, ref, card);
            if (ref.equipped()) PetSummonManager.summonPet(player, 0, card);
            refuse(player, "payment_failed");
            return;
        }

        // With a failure percent of 10, a draw of 0.05 gives 5, under 10, so the soul breaks: the
        // receptacle is still emptied and the price kept, but no soul item is given.
        boolean broken = ThreadLocalRandom.current().nextDouble() * 100.0
                < PetSoulConfigLoader.getUnbindFailurePercent();
        if (!broken) {
            giveToPlayer(player, soulItem.create(soul.bonuses()));
        }
        PetMasterEntity.playSoulFor(player, updated, !broken);
        PetMasterEntity.rewardNotoriety(player,
                PetMasterConfigLoader.unbindPoints(
                        PetSoulItem.rarityOfSpecies(soul.speciesId()), !broken));
        finish(player, ref, updated, "unbound", price,
                M + (broken ? "unbind_failure" : "unbind_success"), !broken);
    }

    /**
     * Where a card lives: the equipped slot, or a reserve source id and slot.
     */
    private record CardRef(boolean equipped, String sourceId, int slot) {}

    /**
     * Examples: ("", SLOT_EQUIPPED) gives an equipped ref; ("", 4) gives inventory slot 4; any
     * other negative slot, with or without a source, gives null.
     */
    private static CardRef cardRef(String sourceId, int slot) {
        if (sourceId.isEmpty()) {
            if (slot == PetCareListBuilder.SLOT_EQUIPPED) {
                return new CardRef(true, "", slot);
            }
            if (slot < 0) {
                return null;
            }
            return new CardRef(false, "aylelrpgleveling:inventory", slot);
        }
        return slot < 0 ? null : new CardRef(false, sourceId, slot);
    }

    /**
     * An equipped card is read from the equipped slot; any other card comes from the reserves.
     */
    private static ItemStack read(ServerPlayer player, PetCareListBuilder.CardReserves reserves, CardRef ref) {
        return ref.equipped()
                ? PetCareListBuilder.readStack(player, PetCareListBuilder.SLOT_EQUIPPED)
                : reserves.get(ref.sourceId(), ref.slot());
    }

    /**
     * Returns false when the store fails; callers treat that as the card being gone.
     */
    private static boolean write(ServerPlayer player, PetCareListBuilder.CardReserves reserves,
                                 CardRef ref, ItemStack updated) {
        return ref.equipped()
                ? PetCareListBuilder.writeStack(player, PetCareListBuilder.SLOT_EQUIPPED, updated)
                : reserves.set(ref.sourceId(), ref.slot(), updated);
    }

    /**
     * Resummons an equipped pet with the updated card, syncs the client, sends a green chat line
     * with the price, then a success or refusal screen message depending on success.
     */
    private static void finish(ServerPlayer player, CardRef ref, ItemStack updated,
                               String chatKey, long price, String screenKey, boolean success) {
        if (ref.equipped()) {
            PetSummonManager.summonPet(player, 0, updated);
        }
        PetDataSyncHelper.syncToClient(player);
        player.m_213846_(Component.m_237110_(M + chatKey, String.valueOf(price),
                Component.m_237115_(PetEconomyPayer.getCurrencyKey())).m_130940_(ChatFormatting.GREEN));
        if (success) {
            PetMasterMessenger.sendSuccess(player, screenKey);
        } else {
            PetMasterMessenger.sendRefusal(player, screenKey);
        }
    }

    /**
     * Puts the stack into one slot found by the inventory, trying the first lookup and then the
     * second when it returns negative. It sends that slot's contents to the client, then passes
     * whatever remains in the stack to m_36176_.
     */
    private static void giveToPlayer(ServerPlayer player, ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }
        Inventory inventory = player.m_150109_();
        int slot = inventory.m_36050_(stack);
        if (slot < 0) {
            slot = inventory.m_36062_();
        }
        if (slot >= 0) {
            inventory.m_36040_(slot, stack);
            inventory.m_6596_();
            player.f_8906_.m_9829_(new ClientboundContainerSetSlotPacket(
                    -2, 0, slot, inventory.m_8020_(slot)));
        }
        if (!stack.m_41619_()) {
            player.m_36176_(stack, false);
        }
    }

    private static void refuse(ServerPlayer player, String key) {
        PetMasterMessenger.sendRefusal(player, M + key);
    }
}
