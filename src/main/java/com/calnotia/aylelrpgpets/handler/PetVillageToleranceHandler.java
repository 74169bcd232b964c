package com.calnotia.aylelrpgpets.handler;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.config.PetBehaviorConfigLoader;
import com.mojang.logging.LogUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Prevents the village guards listed in {@link PetBehaviorConfigLoader#getVillageToleranceEntities}
 * from targeting players' pets.
 *
 * <p>The watched guard types are resolved by {@link #resolveToleratedGuards} and held in a
 * snapshot set, so the per-target check is a plain {@code contains} lookup.</p>
 *
 * <h3>Retaliation rule</h3>
 * <p>If the pet last hurt an entity that is itself one of the watched guard types, the
 * guard is allowed to target the pet, so guards can still defend themselves.</p>
 */
@Mod.EventBusSubscriber(modid = "aylelrpgpets")
public class PetVillageToleranceHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Guard entity types that tolerate pets. Rebuilt by resolveToleratedGuards; read by the event handler. */
    private static volatile Set<EntityType<?>> toleratedGuardTypes = Collections.emptySet();

    /**
     * Resolves the configured guard IDs to live {@link EntityType}s.
     */
    public static void resolveToleratedGuards() {
        // The set is filled locally and published in a single assignment at the end, so the event
        // handler never reads a half-built set.
        Set<EntityType<?>> resolved = new HashSet<>();
        for (String id : PetBehaviorConfigLoader.getVillageToleranceEntities()) {
            ResourceLocation key = ResourceLocation.m_135820_(id);
            // An unreadable id is logged and skipped; the remaining ids still load.
            if (key == null) {
                LOGGER.warn("Calnotia RPG Pets : identifiant de garde illisible dans village_tolerance_entities, ignore : {}", id);
                continue;
            }
            // Membership is checked before the lookup, so only ids that are actually registered
            // enter the set.
            if (!ForgeRegistries.ENTITY_TYPES.containsKey(key)) {
                // Unknown entity type: warn and skip.
                LOGGER.warn("Calnotia RPG Pets : type d'entite inconnu dans village_tolerance_entities, ignore : {}", id);
                continue;
            }
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(key);
            if (type != null) {
                resolved.add(type);
            }
        }
        // Until the first call the set is empty and no guard tolerates pets. Each call replaces
        // the whole set.
        toleratedGuardTypes = Collections.unmodifiableSet(resolved);
        LOGGER.info("Calnotia RPG Pets : {} type(s) de garde tolerant(s) envers les familiers.", resolved.size());
    }

    @SubscribeEvent
    public static void onVillageGuardTargetsPet(LivingChangeTargetEvent event) {
        LivingEntity newTarget = event.getNewTarget();
        if (!(newTarget instanceof IPetEntity)) return;

        LivingEntity targeter = event.getEntity();
        // Only targeters whose type is in the set are affected; every other mob targets pets
        // normally.
        if (!toleratedGuardTypes.contains(targeter.m_6095_())) return;

        // Retaliation allowed: the pet last hurt a watched guard.
        LivingEntity petVictim = newTarget.m_21214_();
        // The pet's last victim need only be one of the watched types, not this same guard:
        // hurting any watched guard lets every watched guard target the pet. With no last victim,
        // the guard ignores the pet.
        if (petVictim != null && toleratedGuardTypes.contains(petVictim.m_6095_())) return;

        // Otherwise the guard ignores the pet.
        event.setCanceled(true);
    }

    private PetVillageToleranceHandler() {}
}
