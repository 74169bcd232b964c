/*
 * Two listeners on separate buses work together. The nested Register class declares the
 * PlayerPetData type on the mod bus. onAttachCapabilities then runs as each entity is built and
 * gives only Player entities a provider under one fixed key.
 */
package com.calnotia.aylelrpgpets.handler;

import com.calnotia.aylelrpgpets.CalnotiaRPGPetsMod;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetData;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Inscrit la capability {@link PlayerPetData} et l'attache a chaque joueur ; Forge l'enregistre
 * avec le NBT du joueur.
 */
@Mod.EventBusSubscriber(modid = "aylelrpgpets")
public class PlayerPetDataAttachHandler {

    /**
     * Namespaced with the mod id, so the attached data has its own key beside any other capability
     * on the same entity.
     */
    private static final ResourceLocation KEY =
            new ResourceLocation(CalnotiaRPGPetsMod.MOD_ID, "player_pet_data");

    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player) {
            // A new provider instance for each player entity the event reports.
            event.addCapability(KEY, new PlayerPetDataProvider());
        }
    }

    /** RegisterCapabilitiesEvent passe sur le bus du mod. */
    @Mod.EventBusSubscriber(modid = "aylelrpgpets", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class Register {
        @SubscribeEvent
        public static void onRegisterCapabilities(RegisterCapabilitiesEvent event) {
            // Registers the type by its class once, during the mod bus registration phase.
            event.register(PlayerPetData.class);
        }
    }
}
