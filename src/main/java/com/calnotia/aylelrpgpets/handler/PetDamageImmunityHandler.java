package com.calnotia.aylelrpgpets.handler;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.config.PetDeathConfigLoader;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cancels owner damage to pets, and source-less damage when environmental immunity is on.
 */
@Mod.EventBusSubscriber(modid = "aylelrpgpets")
public class PetDamageImmunityHandler {

    @SubscribeEvent
    public static void onPetAttacked(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof IPetEntity pet)) return;
        if (event.getEntity().m_9236_().m_5776_()) return;

        DamageSource source = event.getSource();

        // Damage with this tag is never cancelled, whatever its source.
        if (source.m_269533_(DamageTypeTags.f_268738_)) return;

        // Le maître ne peut pas blesser son propre familier.
        if (pet.isPetOwner(source.m_7639_())) {
            event.setCanceled(true);
            return;
        }

        // Si l'immunité environnementale est active, les dégâts sans entité responsable
        // sont annulés ; ceux causés par une entité passent.
        if (!PetDeathConfigLoader.isEnvironmentalImmunityEnabled()) return;
        // Owner damage was already cancelled above regardless of this setting. Here only damage
        // with no responsible entity is cancelled.
        if (source.m_7639_() != null) return;

        event.setCanceled(true);
    }

    private PetDamageImmunityHandler() {}

}
