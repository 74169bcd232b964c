/*
 * Carries a client request to change the AI mode of one equipped pet slot, or of every slot at
 * once. On the server it checks the slot, then writes the mode onto each pet card in range. If a
 * pet from that slot is summoned, its mode is changed too. The owner's pet data is then resynced
 * to the client.
 */
package com.calnotia.aylelrpgpets.network;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetData;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.entity.PetSummonManager;
import com.calnotia.aylelrpgpets.item.PetCardItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class PacketClientToServerRequestPetAiMode {
    /** Valeur spéciale de petSlot : applique le mode à TOUS les slots occupés. */
    public static final int ALL_SLOTS = -1;

    /**
     * Index into the player's equipped pet slots, or ALL_SLOTS; any other negative value is
     * dropped in handle.
     */
    private final int petSlot;
    /**
     * The mode travels as its saved name string and is turned back into a PetAiMode with
     * fromSavedName on the server.
     */
    private final String modeName;

    public PacketClientToServerRequestPetAiMode(int petSlot, PetAiMode mode) {
        this.petSlot = petSlot;
        // A null mode falls back to DEFAUT's saved name, so encode always has a string to write.
        this.modeName = mode == null ? PetAiMode.DEFAUT.toSavedName() : mode.toSavedName();
    }

    /**
     * Reads the int and then the string, in the same order encode writes them; changing one side
     * alone breaks decoding.
     */
    public PacketClientToServerRequestPetAiMode(FriendlyByteBuf buf) {
        this.petSlot = buf.readInt();
        this.modeName = buf.m_130277_();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(petSlot);
        buf.m_130070_(modeName);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            // For example, -2 returns here before the sync, so the client receives no update at
            // all.
            if (petSlot < 0 && petSlot != ALL_SLOTS) return;

            PetAiMode mode = PetAiMode.fromSavedName(modeName);
            player.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA)
                    .ifPresent(data -> {
                        if (petSlot == ALL_SLOTS) {
                            // Mode d'equipe : tous les familiers passent sur le meme mode.
                            for (int slot = 0; slot < data.getSlotCount(); slot++) {
                                applyToSlot(player, data, slot, mode);
                            }
                        } else {
                            // This return only leaves the lambda, so an out-of-range slot still
                            // reaches the sync below with nothing changed.
                            if (petSlot >= data.getSlotCount()) return;
                            applyToSlot(player, data, petSlot, mode);
                        }
                    });
            // Runs even when the capability is absent, so the client always gets the current
            // server state back.
            PetDataSyncHelper.syncToClient(player);
        });
        ctx.get().setPacketHandled(true);
    }

    /** Ecrit le mode sur la carte d'un slot et l'applique au familier vivant, si present. */
    private static void applyToSlot(ServerPlayer player,
                                    PlayerPetData data,
                                    int slot, PetAiMode mode) {
        ItemStack card = data.getEquippedPetCard(slot);
        // In ALL_SLOTS mode, empty slots and non-card items are skipped one by one without
        // stopping the loop.
        if (card.m_41619_()) return;
        if (!(card.m_41720_() instanceof PetCardItem)) return;
        PetCardItem.setAiMode(card, mode);
        // Marks the pet data changed so the card edit is kept with the player's data.
        data.markDirty();

        // The live pet is looked up by the owner's UUID and slot; if none is found or it is not an
        // IPetEntity, only the card changes.
        Mob live = PetSummonManager.getLivePet(player.m_20148_(), slot);
        if (live instanceof IPetEntity petEntity) {
            petEntity.setPetAiMode(mode);
        }
    }
}
