package com.calnotia.aylelrpgpets.handler;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;

import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Ensures summoned pets never drop items or experience on death.
 *
 * <p>Players are exempt by construction — the predicate matches only
 * {@link IPetEntity}, so a real player's death drops pass through untouched.</p>
 */
@Mod.EventBusSubscriber(modid = "aylelrpgpets")
public class PetDropSuppressionHandler {

    /**
     * Cancelling discards the whole drop list for any pet, whoever owns it and even with no owner.
     */
    @SubscribeEvent
    public static void onPetDrops(LivingDropsEvent event) {
        if (event.getEntity() instanceof IPetEntity) {
            event.setCanceled(true);
        }
    }

    /**
     * Experience comes through its own event, separate from item drops, so it needs its own
     * cancel.
     */
    @SubscribeEvent
    public static void onPetExperienceDrop(LivingExperienceDropEvent event) {
        if (event.getEntity() instanceof IPetEntity) {
            event.setCanceled(true);
        }
    }

    private PetDropSuppressionHandler() {}
}
