package com.calnotia.aylelrpgpets.compat.leveling;

import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Pont vers Calnotia RPG Leveling pour les creatures sauvages. Chaque methode
 * retombe sur une valeur neutre si l'API de Leveling echoue.
 */
public final class LevelingWildCreatureCompat {

    private LevelingWildCreatureCompat() {}

    /** Vrai si la creature est de rang Boss (rang 3). */
    public static boolean isBoss(LivingEntity mob) {
        // Any failure, including an older Leveling without getMobRank, counts as "not a boss".
        try {
            return CalnotiaRPGAPI.getMobRank(mob) == 3;
        } catch (Throwable tooOld) {
            return false;
        }
    }

    /** Multiplicateur de rang de la creature, 1 par defaut. */
    public static double rankMultiplier(LivingEntity mob) {
        try {
            // A failure returns 1.0, which leaves scaled amounts unchanged.
            return CalnotiaRPGAPI.getMobRankMultiplier(mob);
        } catch (Throwable tooOld) {
            return 1.0;
        }
    }

    /** Marque l'objet comme invendable. */
    public static void markUnsellable(ItemStack stack) {
        try {
            // On failure the stack stays unmarked, and the error is dropped silently.
            CalnotiaRPGAPI.markUnsellable(stack);
        } catch (Throwable ignored) {
        }
    }
}
