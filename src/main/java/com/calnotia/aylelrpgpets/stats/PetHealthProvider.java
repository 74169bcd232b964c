package com.calnotia.aylelrpgpets.stats;

import com.calnotia.aylelrpgpets.api.card.IPetCard;
import com.calnotia.aylelrpgpets.item.PetCardItem;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

/**
 * Health helpers for pet cards. A card's health is handled as a ratio of its max health,
 * kept in {@code [MIN_ALIVE, FULL]}; absolute health points are recomputed from the ratio
 * and the resolved max health.
 *
 * <p>The max health of a card is resolved through a pluggable {@link MaxHealthSource}; by
 * default it reads the vanilla MAX_HEALTH attribute of the card's entity types.
 */
public final class PetHealthProvider {

    /**
     * Delegate that resolves a {@link IPetCard} and its card level to a max health value.
     */
    @FunctionalInterface
    public interface MaxHealthSource {
        /**
         * @param card   the pet card definition
         * @param score  the card level
         * @return the resolved max health, or a non-positive value if unknown
         */
        double getMaxHealth(IPetCard card, int score);
    }

    /**
     * Injected max-health resolver. Defaults to the vanilla attribute baseline.
     */
    private static volatile MaxHealthSource maxHealthSource = PetHealthProvider::readVanillaMaxHealth;

    /**
     * Replaces the max-health resolver; a null source is ignored.
     */
    public static void setMaxHealthSource(MaxHealthSource source) {
        // Ignoring null keeps the source non-null, which getMaxHealth(ItemStack) relies on, since
        // it calls it unchecked.
        if (source != null) {
            maxHealthSource = source;
        }
    }

    /** Max health of a live pet entity, or 0 for null. */
    public static double getMaxHealth(Mob pet) {
        return pet == null ? 0D : pet.m_21233_();
    }

    /** Max health of the pet on a card, resolved through the current source; 0 if unknown. */
    public static double getMaxHealth(ItemStack cardStack) {
        if (cardStack == null || cardStack.m_41619_()) return 0D;
        IPetCard card = PetCardItem.getPetCard(cardStack);
        if (card == null) return 0D;
        return maxHealthSource.getMaxHealth(card, PetCardItem.getCardLevel(cardStack));
    }

    /** Health ratio of a living, full pet. */
    public static final float FULL = 1.0F;

    /** Smallest stored ratio; zero, negative and NaN ratios are raised to this value. */
    public static final float MIN_ALIVE = 0.001F;

    /** Gates a ratio into the canonical storage domain {@code [MIN_ALIVE, FULL]}. */
    public static float clamp(float ratio) {
        // The negated comparison also catches NaN, because NaN > 0 is false.
        if (!(ratio > 0F)) return MIN_ALIVE; // 0, negative, NaN → minimum alive
        if (ratio >= FULL) return FULL;
        // Raises tiny positive ratios, so 0.0005 is stored as 0.001.
        return Math.max(ratio, MIN_ALIVE);
    }

    /** Converts absolute health points to a ratio of {@code maxHealth} (clamped to storage domain). */
    public static float toRatio(double hp, double maxHealth) {
        // With no usable max, the ratio cannot be computed, so the card is treated as full.
        if (maxHealth <= 0D) return FULL; // unknown max → assume full
        return clamp((float) (hp / maxHealth));
    }

    /**
     * Recomputes absolute health points as {@code ratio × maxHealth}, at least 1.
     */
    public static float toAbsolute(float ratio, double maxHealth) {
        // Returns FULL, which is 1 point. Otherwise the floor of 1 also lifts low ratios: 0.001 ×
        // 20 = 0.02 becomes 1.
        if (maxHealth <= 0D) return FULL;
        return (float) Math.max(1D, clamp(ratio) * maxHealth);
    }

    /** Health points the card is missing; 0 for dead, empty or unknown cards. */
    public static double getMissingHealth(ItemStack cardStack) {
        if (cardStack == null || cardStack.m_41619_()) return 0D;
        if (PetCardItem.isDead(cardStack)) return 0D;
        double maxHealth = getMaxHealth(cardStack);
        if (maxHealth <= 0D) return 0D;
        // Ratio 0.5 at max 20 gives 10 points, so 10 are missing. Because of the 1-point floor, at
        // most max − 1 is ever reported.
        double missing = maxHealth - toAbsolute(PetCardItem.getHealthRatio(cardStack), maxHealth);
        return missing > 0D ? missing : 0D;
    }

    /** True if the card is dead or not at full health. */
    public static boolean needsCare(ItemStack cardStack) {
        if (cardStack == null || cardStack.m_41619_()) return false;
        // Dead cards need care even though getMissingHealth reports 0 for them.
        if (PetCardItem.isDead(cardStack)) return true; // dead also needs care
        return PetCardItem.getHealthRatio(cardStack) < FULL;
    }

    /** Read the vanilla max-health baseline of the card (NOT scaled by level/evolution). */
    private static double readVanillaMaxHealth(IPetCard card, int score) {
        if (card == null) return 0D;
        // The summon entity type wins; the card's entity type is used only when the summon type
        // reports no positive health. The level argument is ignored.
        PetVanillaStatsReader.PetVanillaStats s = PetVanillaStatsReader.read(card.getSummonEntityType());
        double hp = s.maxHealth();
        if (hp > 0D) return hp;
        s = PetVanillaStatsReader.read(card.getEntityType());
        return s.maxHealth();
    }

    private PetHealthProvider() {
    }
}
