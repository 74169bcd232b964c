package com.calnotia.aylelrpgpets.compat.leveling;

import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Lecture de la cible verrouillée d'Calnotia RPG Leveling.
 */
public final class LevelingTargetLockCompat {

    private LevelingTargetLockCompat() {}

    /**
     * Retourne la cible verrouillée du joueur, ou {@code null} si elle est
     * absente ou si l'API de Leveling ne permet pas de la lire.
     */
    public static LivingEntity getLockedEnemy(ServerPlayer owner) {
        // Catching Throwable also covers a Leveling build without this method, which then reads as
        // no locked target.
        try {
            return CalnotiaRPGAPI.getLockedEnemyTarget(owner);
        } catch (Throwable tooOld) {
            return null;
        }
    }
}
