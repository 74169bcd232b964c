package com.calnotia.aylelrpgpets.client.gui;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Standalone Pets Grimoire key handler.
 *
 * Only registers the V key binding when CalnotiaRPGLeveling is NOT present;
 * otherwise the pets page is reached through the {@link PetsGrimoirePage} tab.
 */
@Mod.EventBusSubscriber(value = Dist.CLIENT)
public class PetsGrimoireKeyBindingHandler {

    /**
     * Always created, but registered only when the leveling mod is absent.
     */
    public static final KeyMapping OPEN_PETS_GRIMOIRE = new KeyMapping(
        "key.aylelrpgpets.grimoire",
        InputConstants.Type.KEYSYM,
        86,
        "key.categories.aylelrpgpets"
    );

    /**
     * Set only in RegisterKeys. It stays false when the leveling mod is loaded, so onKeyInput
     * never polls the unregistered mapping.
     */
    private static boolean standaloneKeyActive = false;

    @Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static class RegisterKeys {
        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            // Skip the standalone key when CalnotiaRPGLeveling is loaded.
            if (ModList.get().isLoaded("aylelrpgleveling")) return;
            event.register(OPEN_PETS_GRIMOIRE);
            standaloneKeyActive = true;
        }
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        if (!standaloneKeyActive) return;
        Minecraft mc = Minecraft.m_91087_();
        // The screen only opens when f_91074_ is set and f_91080_ is null; otherwise the press is
        // ignored.
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;
        if (OPEN_PETS_GRIMOIRE.m_90859_()) {
            mc.m_91152_(new PetsStandaloneGrimoireScreen());
        }
    }
}
