/*
 * On client logout, empties both the skill cache and the resource cache so that one session's data
 * doesn't carry into the next.
 */
package com.calnotia.aylelrpgpets.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aylelrpgpets", value = Dist.CLIENT)
public class PetSkillCacheClearOnLogoutHandler {

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // After this call, PetSkillClientCache.isLoaded reports false until a new sync arrives.
        PetSkillClientCache.clear();
        PetResourceClientCache.clear();
    }

    private PetSkillCacheClearOnLogoutHandler() {
    }
}
