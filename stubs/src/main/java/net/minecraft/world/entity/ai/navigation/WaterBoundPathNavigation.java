// Stand-in for Minecraft's WaterBoundPathNavigation: straight-line navigation in three dimensions for swimming mobs.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

public class WaterBoundPathNavigation extends PathNavigation {

    public WaterBoundPathNavigation(Mob mob, Level level) {
        // Unlike Minecraft, there is no swim pathfinder, so moves head straight for the goal.
        super(mob, level);
    }

    @Override
    protected boolean hasReached(Path p) {
        double reach = Math.max(0.6D, mob.m_20205_() * 0.5D + 0.1D) + Math.max(0, p.getAccuracy() - 1);
        return distanceSqrTo(p) <= reach * reach;
    }
}
