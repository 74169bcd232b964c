/*
 * Cancels damage that a pet deals to its own owner or to another pet with the same owner UUID.
 * onPetAttacks takes the attacker from the damage source through m_7639_ and continues only when
 * that attacker is an IPetEntity with a non-null owner. It then compares that UUID with the victim
 * player's m_20148_, or with the victim pet's owner UUID.
 */
package com.calnotia.aylelrpgpets.handler;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;

import java.util.UUID;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Prevents a player's pet from damaging its owner or any other pet owned by the
 * same player. Pets and players of different owners still fight normally.
 */
@Mod.EventBusSubscriber(modid = "aylelrpgpets")
public class PetFriendlyFireHandler {

    @SubscribeEvent
    public static void onPetAttacks(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) return;

        DamageSource source = event.getSource();
        Entity attacker = source.m_7639_();
        if (!(attacker instanceof IPetEntity attackingPet)) return;

        UUID ownerUUID = attackingPet.getPetOwnerUUID();
        if (ownerUUID == null) return;

        Entity victim = event.getEntity();
        if (victim instanceof Player player) {
            if (ownerUUID.equals(player.m_20148_())) {
                event.setCanceled(true);
            }
        } else if (victim instanceof IPetEntity victimPet) {
            // A victim pet whose owner UUID is null never equals the attacker's non-null UUID, so
            // it can still be hurt.
            if (ownerUUID.equals(victimPet.getPetOwnerUUID())) {
                event.setCanceled(true);
            }
        }
    }

    private PetFriendlyFireHandler() {}
}
