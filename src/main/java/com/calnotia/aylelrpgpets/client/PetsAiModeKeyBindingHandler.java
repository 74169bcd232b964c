/*
 * Adds a rebindable key that cycles the AI mode of the player's pet while no screen is open. The
 * current mode is read from the first equipped pet card. The next mode is sent to the server as a
 * request, and an overlay message shows the chosen mode and its description. modeColor supplies
 * the color for each mode and is also public for other callers.
 */
package com.calnotia.aylelrpgpets.client;

import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetData;
import com.calnotia.aylelrpgpets.capability.player.PlayerPetDataProvider;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.network.PacketClientToServerRequestPetAiMode;
import com.calnotia.aylelrpgpets.network.PetNetworkChannel;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(Dist.CLIENT)
public final class PetsAiModeKeyBindingHandler {

    /** Default: N (key code 78). Rebindable in Controls → "key.categories.aylelrpgpets". */
    public static final KeyMapping CYCLE_PET_MODE = new KeyMapping(
            "key.aylelrpgpets.pet_mode",
            InputConstants.Type.KEYSYM,
            78,
            "key.categories.aylelrpgpets"
    );

    /**
     * The key mapping must be registered on the MOD bus, where RegisterKeyMappingsEvent is fired.
     * The outer class listens on the default FORGE bus for the key input events.
     */
    @Mod.EventBusSubscriber(value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class RegisterKeys {
        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            event.register(CYCLE_PET_MODE);
        }

        private RegisterKeys() {
        }
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft mc = Minecraft.m_91087_();
        // Returns when there is no player or any screen is open, so the key does nothing while a
        // GUI or chat is showing.
        if (mc.f_91074_ == null || mc.f_91080_ != null) {
            return;
        }
        // Each queued click of the mapping runs one pass of the loop, so several presses between
        // events are all handled.
        while (CYCLE_PET_MODE.m_90859_()) {
            // If the capability is missing, data is null and card stays empty, which leads to the
            // "none" message.
            PlayerPetData data = mc.f_91074_.getCapability(PlayerPetDataProvider.PLAYER_PET_DATA).orElse(null);
            ItemStack card = ItemStack.f_41583_;
            if (data != null) {
                // Uses the first slot that holds a PetCardItem; the mode stored on that card
                // counts as the current mode.
                for (int i = 0; i < data.getSlotCount(); i++) {
                    ItemStack s = data.getEquippedPetCard(i);
                    if (!s.m_41619_() && s.m_41720_() instanceof PetCardItem) {
                        card = s;
                        break;
                    }
                }
            }
            // With no pet card equipped, shows the gray "none" message and moves on to any further
            // queued click.
            if (card.m_41619_()) {
                mc.f_91065_.m_93063_(
                        Component.m_237115_("message.aylelrpgpets.pet_mode.none")
                                .m_130940_(ChatFormatting.GRAY),
                        false);
                continue;
            }
            PetAiMode[] modes = PetAiMode.values();
            // Cycles to the next mode by ordinal and wraps around. For example, with three modes,
            // ordinal 2 gives (2 + 1) % 3 = 0, the first mode.
            int next = (PetCardItem.getAiMode(card).ordinal() + 1) % modes.length;
            PetAiMode newMode = modes[next];
            // Only a request goes out; the local card is not changed here, and the message below
            // shows the requested mode straight away.
            PetNetworkChannel.CHANNEL.sendToServer(new PacketClientToServerRequestPetAiMode(-1, newMode));
            // The description key is built from the saved name, lowercased with Locale.ROOT so
            // that the user's locale can't change the letters.
            mc.f_91065_.m_93063_(
                    Component.m_237110_("message.aylelrpgpets.pet_mode.changed",
                                    Component.m_237115_(newMode.getTranslationKey())
                                            .m_130940_(modeColor(newMode)),
                                    Component.m_237115_("aylelrpgpets.grimoire.mode.desc."
                                            + newMode.toSavedName().toLowerCase(Locale.ROOT)))
                            .m_130940_(ChatFormatting.GRAY),
                    false);
        }
    }

    /**
     * The switch expression has no default, so every PetAiMode constant needs a case; adding a
     * mode without a color fails to compile.
     */
    public static ChatFormatting modeColor(PetAiMode m) {
        return switch (m) {
            case ATTAQUE -> ChatFormatting.RED;
            case DEFENSE -> ChatFormatting.AQUA;
            case PASSIF -> ChatFormatting.GRAY;
        };
    }

    private PetsAiModeKeyBindingHandler() {
    }
}
