package com.calnotia.aylelrpgpets.handler;

import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataImpl;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.config.PetEquipmentConfigLoader;
import com.calnotia.aylelrpgpets.network.PetDataSyncHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Envoie les données du compagnon au client dès la connexion.
 *
 * <p>Applique également le nombre de slots équipables depuis la config,
 * au cas où la valeur a changé depuis la dernière connexion du joueur.</p>
 */
@Mod.EventBusSubscriber(modid = "aylelrpgpets")
public class PlayerPetDataSyncOnLoginHandler {

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The slot resize runs before the sync, so the first packet already carries the configured
        // slot count.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Résout le nombre maximal de compagnons équipables depuis la config
        applyConfigSlotCount(player);
        // Envoie l'état complet au client
        PetDataSyncHelper.syncToClient(player);
    }

    /**
     * Re-synchronise les données après un respawn du joueur.
     *
     * <p>Les données sont recopiées par {@link PlayerPetDataCloneOnRespawnHandler},
     * mais une resync explicite est nécessaire pour que le client les reçoive.</p>
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Respawn and dimension change only resync; the configured slot count is applied only at
        // login.
        PetDataSyncHelper.syncToClient(player);
    }

    /**
     * Re-synchronise lors d'un changement de dimension.
     */
    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PetDataSyncHelper.syncToClient(player);
    }

    private static void applyConfigSlotCount(ServerPlayer player) {
        player.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA)
                .ifPresent(data -> {
                    // Only PlayerPetDataImpl is resized; another implementation, or a missing
                    // capability, keeps its current slot count.
                    if (data instanceof PlayerPetDataImpl impl) {
                        int maxSlots = PetEquipmentConfigLoader.getMaxEquippedPets();
                        impl.resizeSlots(maxSlots);
                    }
                });
    }

    private PlayerPetDataSyncOnLoginHandler() {}
}
