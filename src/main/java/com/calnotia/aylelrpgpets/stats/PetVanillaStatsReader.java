/*
 * Reads five stat values for a living entity type from its default attribute supplier and caches
 * them per type in a concurrent map, so repeated lookups skip the supplier. Null inputs and types
 * without a supplier yield the all-zero EMPTY record.
 */
package com.calnotia.aylelrpgpets.stats;

import com.calnotia.aylelrpgpets.api.card.IPetCard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;

public final class PetVanillaStatsReader {

    public record PetVanillaStats(
            double maxHealth,
            double attackDamage,
            double armor,
            double armorToughness,
            double movementSpeed
    ) {
        /**
         * All-zero stats stand for an unknown type; the health provider treats a non-positive max
         * health as unknown and falls back to another type.
         */
        public static final PetVanillaStats EMPTY = new PetVanillaStats(0, 0, 0, 0, 0);
    }
    private static final Map<EntityType<?>, PetVanillaStats> CACHE = new ConcurrentHashMap<>();

    /**
     * Uses the card's entity type, not its summon type.
     */
    public static PetVanillaStats read(IPetCard card) {
        if (card == null) {
            return PetVanillaStats.EMPTY;
        }
        return read(card.getEntityType());
    }

    public static PetVanillaStats read(EntityType<? extends LivingEntity> type) {
        if (type == null) {
            return PetVanillaStats.EMPTY;
        }
        // EMPTY results are cached too, so a type without a supplier stays zero for as long as the
        // map lives.
        return CACHE.computeIfAbsent(type, t -> build(type));
    }

    private static PetVanillaStats build(EntityType<? extends LivingEntity> type) {
        AttributeSupplier supplier = DefaultAttributes.m_22297_(type);
        if (supplier == null) {
            return PetVanillaStats.EMPTY;
        }
        return new PetVanillaStats(
                valueOf(supplier, Attributes.f_22276_),
                valueOf(supplier, Attributes.f_22281_),
                valueOf(supplier, Attributes.f_22284_),
                valueOf(supplier, Attributes.f_22285_),
                valueOf(supplier, Attributes.f_22279_)
        );
    }

    /**
     * An attribute that fails the supplier check becomes 0.0 rather than being looked up.
     */
    private static double valueOf(AttributeSupplier supplier, Attribute attribute) {
        if (!supplier.m_22258_(attribute)) {
            return 0.0;
        }
        return supplier.m_22245_(attribute);
    }

    private PetVanillaStatsReader() {
    }
}
