/*
 * Looks up an optional economy mod's API class by reflection on first use and caches its two
 * static methods. Every public call goes through resolve, which does the lookup only once. When
 * the mod or its methods are missing, balance reads return 0 and charges are refused.
 */
package com.calnotia.aylelrpgpets.compat.econ;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

/**
 * Pont reflexif vers l'API d'EconMC. On passe par {@code Class.forName} plutot que de
 * lier directement le jar : si {@code econmc} est absent, les paiements se font en
 * emeraudes.
 */
public final class EconPetsCompat {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String ECON_API_CLASS = "com.fishguy129.econmc.api.EconMCApi";

    /**
     * Set before the lookup starts, so a failed lookup is never retried. The other three fields
     * mean something only once this is true.
     */
    private static boolean resolved = false;
    private static boolean available = false;
    private static Method getBalanceMethod;
    private static Method trySubtractMethod;

    private EconPetsCompat() {}

    public static boolean isAvailable() {
        resolve();
        return available;
    }

    public static long getBalance(ServerPlayer player) {
        if (player == null) return 0L;
        if (!isAvailable()) return 0L;
        try {
            Object result = getBalanceMethod.invoke(null, player);
            // Any result other than a Long, null included, is read as a zero balance.
            return result instanceof Long l ? l : 0L;
        } catch (Throwable t) {
            LOGGER.warn("Calnotia RPG Pets : lecture du solde EconMC impossible.", t);
            return 0L;
        }
    }

    public static boolean trySubtract(ServerPlayer player, long amount) {
        // Zero or negative amounts succeed without calling the API, even with a null player or no
        // economy mod.
        if (amount <= 0L) return true;
        if (player == null) return false;
        if (!isAvailable()) return false;
        try {
            Object result = trySubtractMethod.invoke(null, player, amount);
            // Only a Boolean true counts as paid.
            return result instanceof Boolean ok && ok;
        } catch (Throwable t) {
            LOGGER.warn("Calnotia RPG Pets : prelevement EconMC impossible, refuse.", t);
            return false;
        }
    }

    /**
     * Synchronized so that callers arriving at the same time run the lookup once and see the
     * fields it writes.
     */
    private static synchronized void resolve() {
        if (resolved) return;
        resolved = true;
        if (!ModList.get().isLoaded("econmc")) {
            available = false;
            LOGGER.info("Calnotia RPG Pets : EconMC absent, paiements en emeraudes.");
            return;
        }
        try {
            Class<?> api = Class.forName(ECON_API_CLASS);
            getBalanceMethod = api.getMethod("getBalance", ServerPlayer.class);
            trySubtractMethod = api.getMethod("trySubtract", ServerPlayer.class, long.class);
            available = true;
            LOGGER.info("Calnotia RPG Pets : EconMC detecte, paiements en Valens.");
        } catch (Throwable t) {
            available = false;
            getBalanceMethod = null;
            trySubtractMethod = null;
            LOGGER.info("Calnotia RPG Pets : EconMC absent, paiements en emeraudes.");
        }
    }
}
