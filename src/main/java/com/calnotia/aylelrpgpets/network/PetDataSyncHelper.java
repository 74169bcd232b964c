package com.calnotia.aylelrpgpets.network;

import com.calnotia.aylelrpgpets.capability.player.PlayerPetData;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.config.PetEquipmentConfigLoader;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.PacketDistributor;

/**
 * Shared server-side S→C sync helpers for {@link PlayerPetData}.
 */
public class PetDataSyncHelper {

    /**
     * Pushes the player's equipped pet cards to the client. The number of
     * slots sent is {@link PlayerPetData#getSlotCount()} clamped to the
     * config's max equipped pets.
     */
    public static void syncToClient(ServerPlayer player) {
        if (player == null) {
            return;
        }
        player.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).ifPresent(data -> {
            int configMax = PetEquipmentConfigLoader.getMaxEquippedPets();
            // Never send more slots than the config allows, and never a negative count.
            int visibleCount = Math.min(configMax, data.getSlotCount());
            // Example: a config max of 4 with 6 slots sends 4; a negative config max or slot count
            // sends 0.
            if (visibleCount < 0) {
                visibleCount = 0;
            }
            List<ItemStack> cards = new ArrayList<>(visibleCount);
            // Only slots 0..visibleCount-1 are sent, so the card list size always equals the count
            // in the packet.
            for (int i = 0; i < visibleCount; i++) {
                cards.add(data.getEquippedPetCard(i).m_41777_());
            }
            PetNetworkChannel.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new PacketServerToClientSyncPetData(visibleCount, cards)
            );
        });
    }

    private PetDataSyncHelper() {}
}
