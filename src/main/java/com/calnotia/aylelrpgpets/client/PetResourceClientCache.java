/*
 * Keeps the latest mana and endurance values for each pet slot on the client. The four parallel
 * arrays are swapped as a whole by accept and reset to empty by clear. Each getter returns 0 for
 * any slot outside its array.
 */
package com.calnotia.aylelrpgpets.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class PetResourceClientCache {

    /**
     * Volatile because each array reference is replaced, never changed in place, and readers on
     * other threads must see the new one.
     */
    private static volatile float[] mana = new float[0];
    private static volatile float[] manaMax = new float[0];
    private static volatile float[] endurance = new float[0];
    private static volatile float[] enduranceMax = new float[0];

    /**
     * Stores the given arrays as they are. Each field is assigned on its own, so a reader that
     * runs in between may pair new mana with old maxima.
     */
    public static void accept(float[] m, float[] mm, float[] end, float[] eMax) {
        mana = m;
        manaMax = mm;
        endurance = end;
        enduranceMax = eMax;
    }

    public static float getMana(int slot) {
        // Reading the field once into a local makes the bounds check and the index use the same
        // array, even if accept swaps it in between.
        float[] a = mana;
        return (slot >= 0 && slot < a.length) ? a[slot] : 0.0f;
    }

    public static float getManaMax(int slot) {
        float[] a = manaMax;
        return (slot >= 0 && slot < a.length) ? a[slot] : 0.0f;
    }

    public static float getEndurance(int slot) {
        float[] a = endurance;
        return (slot >= 0 && slot < a.length) ? a[slot] : 0.0f;
    }

    public static float getEnduranceMax(int slot) {
        float[] a = enduranceMax;
        return (slot >= 0 && slot < a.length) ? a[slot] : 0.0f;
    }

    public static void clear() {
        mana = new float[0];
        manaMax = new float[0];
        endurance = new float[0];
        enduranceMax = new float[0];
    }

    private PetResourceClientCache() {}
}
