// Stand-in for Forge's SpawnPlacementRegisterEvent: collects where and when each entity type may spawn naturally.
package net.minecraftforge.event.entity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.eventbus.api.Event;

public class SpawnPlacementRegisterEvent extends Event {
    public enum Operation {
        /** The new predicate replaces the old one. */
        REPLACE
    }

    /** One entity type's spawn rule. */
    public record Placement<T extends Entity>(EntityType<T> type, SpawnPlacements.Type placementType,
                                              Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate) {
    }

    private static final Map<EntityType<?>, Placement<?>> PLACEMENTS = new LinkedHashMap<>();

    public <T extends Entity> void register(EntityType<T> entityType, SpawnPlacements.Type placementType,
                                            Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate,
                                            Operation operation) {
        PLACEMENTS.put(entityType, new Placement<>(entityType, placementType, heightmap, predicate));
    }

    /** Every spawn rule registered so far, by entity type. */
    public static Map<EntityType<?>, Placement<?>> getPlacements() {
        return Collections.unmodifiableMap(PLACEMENTS);
    }
}
