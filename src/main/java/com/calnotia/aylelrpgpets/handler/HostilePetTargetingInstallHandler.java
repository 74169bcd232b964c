/*
 * Adds a HostileTargetsPetGoal at priority 0 to the target selector of hostile mobs as they join a
 * level, unless the feature is off or the mob's type is excluded. resolveBlacklist turns the
 * configured entity ids into a set of EntityType values and publishes it through a volatile field.
 * onHostileJoinsLevel reads that set on every join. Mobs that join before resolveBlacklist first
 * runs see an empty set, so none of them are excluded.
 */
package com.calnotia.aylelrpgpets.handler;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.config.PetBehaviorConfigLoader;
import com.calnotia.aylelrpgpets.entity.goal.HostileTargetsPetGoal;
import com.mojang.logging.LogUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "aylelrpgpets")
public class HostilePetTargetingInstallHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Volatile and replaced as a whole, never mutated, so each join event sees either the old set
     * or the complete new one.
     */
    private static volatile Set<EntityType<?>> blacklistedTypes = Collections.emptySet();

    /** Résout la blacklist des types d'entités exclus à partir de la configuration. */
    public static void resolveBlacklist() {
        // Built in a local set and only assigned at the end, so readers never see a half-filled
        // blacklist.
        Set<EntityType<?>> resolved = new HashSet<>();
        for (String entityId : PetBehaviorConfigLoader.getHostilesTargetPetsBlacklist()) {
            ResourceLocation key = ResourceLocation.m_135820_(entityId);
            // A null key means the id could not be parsed; that entry is logged and skipped
            // instead of aborting the whole resolution.
            if (key == null) {
                LOGGER.warn("Calnotia RPG Pets : identifiant illisible dans hostiles_target_pets_blacklist, ignore : {}", entityId);
                continue;
            }
            // Checked before getValue so an id with no registered type is reported as unknown
            // rather than resolved.
            if (!ForgeRegistries.ENTITY_TYPES.containsKey(key)) {
                LOGGER.warn("Calnotia RPG Pets : type d'entite inconnu dans hostiles_target_pets_blacklist, ignore : {}", entityId);
                continue;
            }
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(key);
            if (type != null) {
                resolved.add(type);
            }
        }
        blacklistedTypes = Collections.unmodifiableSet(resolved);
        // The count is the number of resolved types, which can be lower than the configured list
        // because skipped entries are not counted.
        LOGGER.info("Calnotia RPG Pets : les monstres remarquent les familiers = {} ({} exclusion(s)).",
                PetBehaviorConfigLoader.isHostilesTargetPetsEnabled(), resolved.size());
    }

    @SubscribeEvent
    public static void onHostileJoinsLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        // Read on each join, so turning the option off only affects mobs that join afterwards;
        // goals already installed stay.
        if (!PetBehaviorConfigLoader.isHostilesTargetPetsEnabled()) return;

        Entity entity = event.getEntity();
        if (!(entity instanceof Mob mob)) return;
        // Pets are excluded before the Enemy check, so a pet that also implements Enemy never gets
        // the goal.
        if (entity instanceof IPetEntity) return;
        if (!(entity instanceof Enemy)) return;
        if (blacklistedTypes.contains(mob.m_6095_())) return;

        // Priorité 0 dans le sélecteur de cibles du monstre.
        mob.f_21346_.m_25352_(0, new HostileTargetsPetGoal(mob));
    }

    /**
     * Only static event handlers, so the class is never instantiated.
     */
    private HostilePetTargetingInstallHandler() {}
}
