// Stand-in for Minecraft's FlyingPathNavigation: straight-line navigation in three dimensions for flying mobs.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

public class FlyingPathNavigation extends PathNavigation {
    private boolean canOpenDoors;
    private boolean canPassDoors;

    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    // setCanOpenDoors
    public void m_26440_(boolean canOpenDoors) {
        // Only stored here; Minecraft hands the door flags to its node evaluator.
        this.canOpenDoors = canOpenDoors;
    }

    // setCanPassDoors
    public void m_26443_(boolean canPassDoors) {
        this.canPassDoors = canPassDoors;
    }

    @Override
    protected boolean hasReached(Path p) {
        double reach = Math.max(0.5D, mob.m_20205_() * 0.5D) + Math.max(0, p.getAccuracy() - 1);
        return distanceSqrTo(p) <= reach * reach;
    }
}
