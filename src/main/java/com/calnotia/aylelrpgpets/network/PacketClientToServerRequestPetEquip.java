package com.calnotia.aylelrpgpets.network;

import com.calnotia.aylelrpgpets.handler.PlayerPetEquipHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Serveur : requête pour équiper une carte depuis un slot d'inventaire vers un slot d'équipement.
 *
 * <p>{@code inventorySlot} vaut {@link #UNEQUIP} pour dé-équiper (retirer la carte de {@code petSlot}).
 */
public class PacketClientToServerRequestPetEquip {

    /** Valeur spéciale de {@code inventorySlot} signifiant un UN-EQUIP. */
    public static final int UNEQUIP = -1;

    private final int petSlot;
    private final int inventorySlot;

    public PacketClientToServerRequestPetEquip(int petSlot, int inventorySlot) {
        this.petSlot = petSlot;
        this.inventorySlot = inventorySlot;
    }

    public PacketClientToServerRequestPetEquip(FriendlyByteBuf buf) {
        this.petSlot = buf.readInt();
        this.inventorySlot = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(petSlot);
        buf.writeInt(inventorySlot);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // inventorySlot == -1 -> déséquipe la carte actuellement équipée à petSlot
            if (inventorySlot == UNEQUIP) {
                PlayerPetEquipHandler.unequipPet(player, petSlot);
                return;
            }

            // Sinon, valider que inventorySlot est dans les limites et non vide
            Inventory inv = player.m_150109_();
            // Other negative values and out-of-range slots are dropped without any reply to the
            // client.
            if (inventorySlot < 0 || inventorySlot >= inv.f_35974_.size()) {
                return;
            }
            // This is the stack held in the inventory list, not a copy, so the handler acts on the
            // inventory slot itself.
            ItemStack stack = inv.f_35974_.get(inventorySlot);
            if (stack.m_41619_()) {
                return;
            }

            // Délègue toute la vérification/transaction à PlayerPetEquipHandler
            PlayerPetEquipHandler.equipPet(player, petSlot, stack);
        });
        ctx.get().setPacketHandled(true);
    }
}
