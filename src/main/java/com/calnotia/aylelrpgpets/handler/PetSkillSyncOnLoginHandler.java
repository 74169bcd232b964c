package com.calnotia.aylelrpgpets.handler;

import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetMasterNotorietyCompat;
import com.calnotia.aylelrpgpets.network.PacketServerToClientSyncPetSkills;
import com.calnotia.aylelrpgpets.network.PacketServerToClientSyncPetSoulRules;
import com.calnotia.aylelrpgpets.network.PetNetworkChannel;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Re-pousse le registre de compétences compagnon et les règles d'âme au client
 * à la connexion, au respawn et au changement de dimension, puis synchronise la
 * notoriété côté Leveling si ce mod est présent.
 */
@Mod.EventBusSubscriber(modid = "aylelrpgpets")
public class PetSkillSyncOnLoginHandler {

    /**
     * These three triggers match PlayerPetDataSyncOnLoginHandler, which resyncs player pet data on
     * the same events.
     */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        send(event.getEntity());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        send(event.getEntity());
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        send(event.getEntity());
    }

    /**
     * Players that are not ServerPlayer are ignored, so the packets are only sent from the server.
     */
    private static void send(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;

        // 1) Registre des compétences compagnon.
        PetNetworkChannel.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> serverPlayer),
                PacketServerToClientSyncPetSkills.build());

        // 2) Règles d'âme.
        PetNetworkChannel.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> serverPlayer),
                PacketServerToClientSyncPetSoulRules.build());

        // 3) Notoriété côté Leveling. Best-effort : toute erreur est ignorée.
        if (ModList.get().isLoaded("aylelrpgleveling")) {
            // By the time this runs, both packets have already been sent, so a failure in the
            // notoriety sync never blocks them. Catching Throwable keeps the error from reaching
            // the event.
            try {
                LevelingPetMasterNotorietyCompat.sync(serverPlayer);
            } catch (Throwable ignored) {}
        }
    }

    private PetSkillSyncOnLoginHandler() {}
}
