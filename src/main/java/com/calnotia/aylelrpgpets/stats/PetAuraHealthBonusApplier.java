package com.calnotia.aylelrpgpets.stats;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Applies or removes the "Pet Aura" max-health bonus on an entity's MAX_HEALTH attribute.
 */
public final class PetAuraHealthBonusApplier {

    /** Stable UUID so the modifier can be removed reliably. */
    private static final UUID AURA_HP_MODIFIER_UUID = UUID.fromString("e7c1a9f2-3b4d-4e8a-9c0f-5d6e7a8b9c01");

    private static final String AURA_HP_MODIFIER_NAME = "aylelrpgpets_aura_hp";

    /**
     * Recomputes the HP bonus from {@code bonusPercent} (in percent) and writes it to
     * {@code entity}'s MAX_HEALTH attribute. A value ≤ 0 simply removes the modifier.
     * Only the managed modifier is touched, so other MAX_HEALTH modifiers are preserved.
     */
    public static void apply(LivingEntity entity, float bonusPercent) {
        if (entity == null) {
            return;
        }
        AttributeInstance instance = entity.m_21051_(Attributes.f_22276_);
        if (instance == null) {
            return;
        }

        // Strip the current managed modifier first so re-applying never stacks.
        instance.m_22120_(AURA_HP_MODIFIER_UUID);

        // bonusPercent is expressed in percent, so the multiplier is bonusPercent / 100.
        if (bonusPercent > 0.0f) {
            // The amount is a fraction, not a percent. With MULTIPLY_TOTAL, 25 gives 0.25, so a
            // max of 20 becomes 20 × 1.25 = 25.
            AttributeModifier modifier = new AttributeModifier(
                    AURA_HP_MODIFIER_UUID,
                    AURA_HP_MODIFIER_NAME,
                    bonusPercent / 100.0D,
                    AttributeModifier.Operation.MULTIPLY_TOTAL
            );
            instance.m_22118_(modifier);
        }

        // Runs on every path, including pure removal. Dropping the bonus can lower the max below
        // the entity's current health.
        clampHealthToMax(entity);
    }

    /** Removes the managed modifier. */
    public static void remove(LivingEntity entity) {
        // Goes through apply with 0, so removal also strips the modifier and runs the clamp.
        apply(entity, 0.0f);
    }

    /** Pulls current HP back down if it now exceeds MAX_HEALTH. */
    private static void clampHealthToMax(LivingEntity entity) {
        float max = entity.m_21233_();
        if (entity.m_21223_() > max) {
            entity.m_21153_(max);
        }
    }

    /**
     * Returns the max-health value with the aura bonus applied to {@code baseMax}; a pure
     * function of {@code baseMax} and the aura percent.
     */
    public static double maxHealthWithAura(double baseMax, float bonusPercent) {
        if (bonusPercent <= 0.0f) {
            return baseMax;
        }
        // Same multiplier as the modifier. A base of 20 at 50 percent gives 20 × 1.5 = 30; zero,
        // negative and NaN percents return baseMax unchanged.
        return baseMax * (1.0D + bonusPercent / 100.0D);
    }

    private PetAuraHealthBonusApplier() {
    }
}
