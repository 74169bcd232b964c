/*
 * Recolors item tooltips on the client so that items carrying a rarity get a border that matches
 * it. The item must be a PetTooltipStyle.RarityStyledItem, and its rarity is turned into a single
 * color by PetTooltipStyle.getBorderColor. Any other item keeps the border colors the event
 * already holds.
 */
package com.calnotia.aylelrpgpets.client;

import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aylelrpgpets", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PetCardBorderColorHandler {

    @SubscribeEvent
    public static void onRenderTooltipColor(RenderTooltipEvent.Color event) {
        ItemStack stack = event.getItemStack();
        if (!(stack.m_41720_() instanceof PetTooltipStyle.RarityStyledItem rarityStyledItem)) {
            return;
        }
        int borderColor = PetTooltipStyle.getBorderColor(rarityStyledItem.getRarity());
        // Setting the start and the end to the same value gives a solid border instead of a
        // gradient.
        event.setBorderStart(borderColor);
        event.setBorderEnd(borderColor);
    }

    private PetCardBorderColorHandler() {
    }
}
