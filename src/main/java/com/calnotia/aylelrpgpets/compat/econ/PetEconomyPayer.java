package com.calnotia.aylelrpgpets.compat.econ;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;

/**
 * Single place where pets-mod purchases get paid. When CalnotiaRPGLeveling's
 * Valens economy is available the currency is Valens (via the public economy
 * API); otherwise it falls back to emeralds in the player's inventory.
 */
public final class PetEconomyPayer {

    /** Current spendable balance: Valens when available, else emeralds. */
    public static long getBalance(ServerPlayer player) {
        // A null player has nothing to spend, so canAfford is false for any positive price.
        if (player == null) return 0L;
        // Availability is checked on every call, so the currency can switch between Valens and
        // emeralds during a session. The max turns the -1 that getValensBalance returns on a
        // failed call into a zero balance.
        if (Leveling.isValensAvailable()) return Math.max(0L, Leveling.getValensBalance(player));
        return countEmeralds(player);
    }

    /** Whether {@code amount} is affordable (free given a non-positive price). */
    public static boolean canAfford(ServerPlayer player, long amount) {
        if (amount <= 0L) return true;
        return getBalance(player) >= amount;
    }

    /**
     * Debits {@code amount}: a Valens withdrawal when available, otherwise
     * exactly {@code amount} emerald items. Returns whether the charge succeeded.
     */
    public static boolean charge(ServerPlayer player, long amount) {
        // Non-positive amounts succeed before the null check, so a free charge succeeds even for a
        // null player.
        if (amount <= 0L) return true;
        if (player == null) return false;
        if (Leveling.isValensAvailable()) return Leveling.tryWithdrawValens(player, amount);
        return chargeEmeralds(player, amount);
    }

    /** Translation key for the active currency's display name. */
    public static String getCurrencyKey() {
        return Leveling.isValensAvailable()
                ? "aylelrpgpets.currency.valens" : "aylelrpgpets.currency.emeralds";
    }

    /**
     * Sums the counts of stacks matching Items.f_42616_ in the f_35974_ list of m_150109_(). The
     * running total is a long, so many full stacks cannot overflow it.
     */
    private static long countEmeralds(ServerPlayer player) {
        long total = 0L;
        NonNullList<ItemStack> items = player.m_150109_().f_35974_;
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            if (stack.m_150930_(Items.f_42616_)) total += stack.m_41613_();
        }
        return total;
    }

    /** Remove exactly {@code amount} emeralds across slots; false if unaffordable. */
    private static boolean chargeEmeralds(ServerPlayer player, long amount) {
        // Checking the total first means the loop never removes part of a price and then fails:
        // either every item is taken or none.
        if (countEmeralds(player) < amount) return false;
        long remaining = amount;
        NonNullList<ItemStack> items = player.m_150109_().f_35974_;
        for (int i = 0; i < items.size() && remaining > 0L; i++) {
            ItemStack stack = items.get(i);
            if (!stack.m_150930_(Items.f_42616_)) continue;
            // For example, an amount of 70 over stacks of 64 and 10 takes 64, then 6. The cast
            // cannot overflow because take never exceeds one stack's int count.
            int take = (int) Math.min(remaining, stack.m_41613_());
            stack.m_41774_(take);
            remaining -= take;
        }
        return true;
    }

    /**
     * Safe wrappers around {@link com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI},
     * used only when the leveling mod is loaded. Kept in nested classes so the
     * leveling API is only linked when actually called; any linkage failure
     * disables the Valens path.
     */
    private static final class Leveling {
        /**
         * Read once, when this class initialises.
         */
        private static final boolean LOADED = ModList.get().isLoaded("aylelrpgleveling");
        private static boolean missing;
        private static boolean checked;

        static boolean isValensAvailable() {
            if (!LOADED || missing) return false;
            try {
                // The probe runs only until it first succeeds. Any Throwable from it or from the
                // availability query sets missing, which turns the Valens path off for the rest of
                // the session.
                if (!checked) {
                    Access.probeValensApi(); // fails when the leveling API lacks the Valens methods
                    checked = true;
                }
                return Access.isValensEconomyAvailable();
            } catch (Throwable t) {
                missing = true;
                return false;
            }
        }

        static long getValensBalance(ServerPlayer player) {
            // -1 marks a failed call, and getBalance clamps it to zero.
            try { return Access.getValensBalance(player); } catch (Throwable t) { return -1L; }
        }

        static boolean tryWithdrawValens(ServerPlayer player, long amount) {
            // A failed call is reported as a failed charge; emeralds are not tried instead.
            try { return Access.tryWithdrawValens(player, amount); } catch (Throwable t) { return false; }
        }

        /** Touches CalnotiaRPGAPI; only reached through the {@link Leveling} wrappers above. */
        private static final class Access {
            static void probeValensApi() {
                com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI.depositValens(null, 0L);
            }
            static boolean isValensEconomyAvailable() {
                return com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI.isValensEconomyAvailable();
            }
            static long getValensBalance(ServerPlayer player) {
                return com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI.getValensBalance(player);
            }
            static boolean tryWithdrawValens(ServerPlayer player, long amount) {
                return com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI.tryWithdrawValens(player, amount);
            }
        }
    }

    private PetEconomyPayer() {}
}
