// Stand-in for Minecraft's SpawnPlacements: spawn placement kinds and predicates; a type's rule is
// the one given through Forge's SpawnPlacementRegisterEvent.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;

public class SpawnPlacements {
    public enum Type {
        ON_GROUND,
        IN_WATER,
        NO_RESTRICTIONS
    }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random);
    }

    /** Whether a mob of the type may spawn there for that reason; types without a rule may. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level,
            MobSpawnType reason, BlockPos pos, RandomSource random) {
        SpawnPlacementRegisterEvent.Placement<?> placement = SpawnPlacementRegisterEvent.getPlacements().get(type);
        if (placement == null) {
            return true;
        }
        return ((SpawnPredicate<T>) placement.predicate()).test(type, level, reason, pos, random);
    }

    private SpawnPlacements() {
    }
}
