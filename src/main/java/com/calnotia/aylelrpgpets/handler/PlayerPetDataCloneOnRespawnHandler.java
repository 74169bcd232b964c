package com.calnotia.aylelrpgpets.handler;

import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataImpl;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataSerializer;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Lors du clonage du joueur, copie les données de compagnon ({@code PlayerPetData})
 * de l'ancienne instance vers la nouvelle en passant par leur sérialisation NBT.
 */
@Mod.EventBusSubscriber(modid = "aylelrpgpets")
public class PlayerPetDataCloneOnRespawnHandler {

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Les capabilities de l'ancienne instance doivent être ranimées pour être lues.
        event.getOriginal().reviveCaps();
        // Data is read only while the old instance's capabilities are revived; they are
        // invalidated again at the end.
        event.getOriginal().getCapability(PlayerPetDataProvider.PLAYER_PET_DATA)
                .ifPresent(oldData -> {
                    // Only the PlayerPetDataImpl form is serialized, so any other implementation
                    // is not copied.
                    if (!(oldData instanceof PlayerPetDataImpl oldImpl)) return;
                    // Data passes through an NBT tag instead of objects being assigned from one
                    // player to the other.
                    CompoundTag tag =
                            PlayerPetDataSerializer.serialize(oldImpl);
                    event.getEntity().getCapability(PlayerPetDataProvider.PLAYER_PET_DATA)
                            .ifPresent(newData -> {
                                if (newData instanceof PlayerPetDataImpl newImpl) {
                                    PlayerPetDataSerializer.deserialize(newImpl, tag);
                                }
                            });
                });
        // Invalidated after the copy, so the old instance's capabilities are back in their
        // invalidated state once the handler returns.
        event.getOriginal().invalidateCaps();
    }
}
