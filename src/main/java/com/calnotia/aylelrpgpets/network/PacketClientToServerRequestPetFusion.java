/*
 * Handles a client request to fuse two pet cards from inside the Pet Master menu. A copy of the
 * principal card and the sacrifice card are read from the player's card reserves and checked. The
 * sacrifice is then consumed and removed from the ranking before the fusion roll, so a failed
 * fusion still loses it. The principal copy goes through attemptFusion with a failure chance taken
 * from the leveling API and is written back to its source. Visual effects, notoriety and a success
 * or failure message follow.
 */
package com.calnotia.aylelrpgpets.network;

import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgpets.config.PetMasterConfigLoader;
import com.calnotia.aylelrpgpets.data.PetRankingData;
import com.calnotia.aylelrpgpets.entity.PetMasterEntity;
import com.calnotia.aylelrpgpets.fusion.PetCardFusionManager;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.menu.PetCareListBuilder;
import com.calnotia.aylelrpgpets.menu.PetMasterMenu;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkEvent;

public class PacketClientToServerRequestPetFusion {

    /**
     * Translation keys passed to PetMasterMessenger; success uses sendSuccess, the other three use
     * sendRefusal.
     */
    private static final String MSG_SUCCESS = "message.aylelrpgpets.fusion.success";
    private static final String MSG_FAILURE = "message.aylelrpgpets.fusion.failure";
    private static final String MSG_INVALID = "message.aylelrpgpets.fusion.invalid";
    private static final String MSG_NO_RULES = "message.aylelrpgpets.fusion.no_rules";
    
    /**
     * Always normalized, so a null or empty source means the player's inventory source.
     */
    private final String principalSourceId;
    private final int principalSlot;
    private final String sacrificeSourceId;
    private final int sacrificeSlot;

    /**
     * Both constructors normalize, so the same-slot check in handle compares ids in one form.
     */
    public PacketClientToServerRequestPetFusion(String principalSourceId, int principalSlot, String sacrificeSourceId, int sacrificeSlot) {
        this.principalSourceId = normalize(principalSourceId);
        this.principalSlot = principalSlot;
        this.sacrificeSourceId = normalize(sacrificeSourceId);
        this.sacrificeSlot = sacrificeSlot;
    }

    /**
     * Field order and the 128-character limit must match encode exactly.
     */
    public PacketClientToServerRequestPetFusion(FriendlyByteBuf buf) {
        this.principalSourceId = normalize(buf.m_130136_(128));
        this.principalSlot = buf.readInt();
        this.sacrificeSourceId = normalize(buf.m_130136_(128));
        this.sacrificeSlot = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130072_(principalSourceId, 128);
        buf.writeInt(principalSlot);
        buf.m_130072_(sacrificeSourceId, 128);
        buf.writeInt(sacrificeSlot);
    }
    
    /**
     * For example, normalize("") gives "aylelrpgleveling:inventory", so "" and that id count as
     * the same source.
     */
    private static String normalize(String sourceId) {
        return sourceId == null || sourceId.isEmpty()
                ? "aylelrpgleveling:inventory" : sourceId;
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // La fusion est strictement limitée au Pet Master : on vérifie
            // que la requête vient bien d'une session réelle de ce menu.
            if (!(player.f_36096_ instanceof PetMasterMenu)) return;
            // Rejects fusing a card with itself: same slot in the same normalized source.
            if (principalSlot == sacrificeSlot && principalSourceId.equals(sacrificeSourceId)) {
                return;
            }
            // Negative slots are dropped silently, with no refusal message.
            if (principalSlot < 0 || sacrificeSlot < 0) return;

            PetCareListBuilder.CardReserves reserves = PetCareListBuilder.openReserves(player);
            // The principal is copied so the fusion works on a detached stack until it is written
            // back below; the sacrifice is only read before its removal.
            ItemStack card1 = reserves.get(principalSourceId, principalSlot).m_41777_();
            ItemStack card2 = reserves.get(sacrificeSourceId, sacrificeSlot);
            if (!PetCardFusionManager.canFuse(card1, card2)) {
                PetMasterMessenger.sendRefusal(player, MSG_INVALID);
                return;
            }
            String rarity = PetCardFusionManager.getRarityName(card1);
            // A rarity of null or a tier below 1 means the pair has no valid fusion step, so it is
            // refused like an invalid pair.
            int tier = PetCardFusionManager.getFusionTier(card1, card2);
            if (rarity == null || tier < 1) {
                PetMasterMessenger.sendRefusal(player, MSG_INVALID);
                return;
            }
            // Checked before the API call below, which belongs to that mod.
            if (!ModList.get().isLoaded("aylelrpgleveling")) {
                PetMasterMessenger.sendRefusal(player, MSG_NO_RULES);
                return;
            }

            double failureChance = CalnotiaRPGAPI.getFusionFailureChance(rarity, tier);
            // The species and serial are read before removal, since the sacrifice stack is gone
            // afterwards; a serial of 0 or less skips the ranking update.
            String sacrificeCardId = ((PetCardItem) card2.m_41720_()).getCardId();
            int sacrificeSerial = PetCardItem.getSerial(card2);

            // La carte sacrifiée est consommée avant la tentative.
            if (reserves.removeOne(sacrificeSourceId, sacrificeSlot).m_41619_()) {
                PetMasterMessenger.sendRefusal(player, MSG_INVALID);
                return;
            }

            // On retire la carte sacrifiée du classement
            MinecraftServer fusionServer = player.m_20194_();
            // The ranking entry is dropped only when a server is available and the serial is
            // positive.
            if (fusionServer != null && sacrificeSerial > 0) {
                PetRankingData.get(fusionServer).removePet(sacrificeCardId, sacrificeSerial);
            }

            // The ranking update below reads the card id, serial and level from card1 after this
            // attempt.
            boolean success = PetCardFusionManager.attemptFusion(card1, failureChance);
            // En cas de succès, le nouveau niveau de carte est reporté au classement.
            if (success && fusionServer != null) {
                PetRankingData.get(fusionServer).updateTier(((PetCardItem) card1.m_41720_()).getCardId(),
                        PetCardItem.getSerial(card1), PetCardItem.getCardLevel(card1));
            }
            // La carte principale est réécrite en place dans sa source.
            reserves.set(principalSourceId, principalSlot, card1);
            PetMasterEntity.playFusionFor(player, card1, success);
            Item fusionCard = card1.m_41720_();
            // Rarity is null when the item is not a PetCardItem; the points also depend on tier
            // and on success.
            PetMasterEntity.rewardNotoriety(player, PetMasterConfigLoader.fusionPoints(
                    fusionCard instanceof PetCardItem fusionPet ? fusionPet.getRarity() : null, tier, success));
            if (success) {
                PetMasterMessenger.sendSuccess(player, MSG_SUCCESS);
            } else {
                PetMasterMessenger.sendRefusal(player, MSG_FAILURE);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Returns the card level stored on the given stack, the same value reported to the ranking
     * after a successful fusion.
     */
    public static int getResultingTier(ItemStack principal) {
        return PetCardItem.getCardLevel(principal);
    }
}
