/*
 * Ties summoned pets to player and server events, with each handler delegating to
 * PetSummonManager. Pets are summoned on login, and on logout they are despawned and the player's
 * tracking is released. Respawning or changing dimension despawns the pets and summons them again,
 * and a periodic player tick pulls pets toward their owner. Any IPetEntity that PetSummonManager
 * does not report as live is kept from joining a level or removed while ticking. All summon state
 * is cleared when the server stops.
 */
package com.calnotia.aylelrpgpets.handler;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.config.PetBehaviorConfigLoader;
import com.calnotia.aylelrpgpets.entity.PetSummonManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "aylelrpgpets")
public class PlayerPetSummonLifecycleHandler {

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PetSummonManager.summonAllEquippedPets(player);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PetSummonManager.despawnAllPets(player, false);
        // release the manager's per-player tracking
        PetSummonManager.forgetPlayer(player.m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // skills are only deactivated on a real death, not when returning from the End
        if (!event.isEndConquered()) {
            PetSummonManager.deactivateAllSkillsOnOwnerDeath(player);
        }
        // The despawn runs first, so pets from before the respawn are gone before
        // summonAllEquippedPets creates the new ones.
        PetSummonManager.despawnAllPets(player);
        PetSummonManager.summonAllEquippedPets(player);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        PetSummonManager.despawnAllPets(player);
        PetSummonManager.summonAllEquippedPets(player);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires for both phases and both sides, so only the server end phase goes
        // on.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.side != LogicalSide.SERVER) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Example: with an interval of 20, the check runs when f_19797_ is 0, 20, 40 and so on.
        // The interval must not be zero, as the modulo would then throw.
        if (player.f_19797_ % PetBehaviorConfigLoader.getCheckIntervalTicks() != 0) return;

        PetSummonManager.ensurePetsNearOwner(player);
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Events are skipped when the level's m_5776_ is true; the live check below applies to the
        // other case.
        if (event.getLevel().m_5776_()) return;
        Entity entity = event.getEntity();
        if (!(entity instanceof IPetEntity)) return;
        // only pets summoned by PetSummonManager may spawn
        if (!PetSummonManager.isLivePet(entity.m_20148_())) {
            // Cancelling here keeps the entity out of the level entirely, whereas onLivingTick
            // removes pets that are already in it.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // clear any summon state still held when the server stops
        PetSummonManager.clearAll();
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        Entity entity = event.getEntity();
        // The type test comes first, so every non-pet entity leaves before the level is looked up.
        if (!(entity instanceof IPetEntity)) return;
        if (entity.m_9236_().m_5776_()) return;
        // remove any pet that is not tracked by PetSummonManager
        if (!PetSummonManager.isLivePet(entity.m_20148_())) {
            entity.m_146870_();
        }
    }

    private PlayerPetSummonLifecycleHandler() {}
}
