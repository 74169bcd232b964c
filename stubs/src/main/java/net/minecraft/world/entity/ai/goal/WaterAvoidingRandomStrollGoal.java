// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: a random stroll that prefers spots out of water.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }

    @Override
    protected Vec3 getPosition() {
        // Rerolls up to 10 spots and drops wet ones, instead of Minecraft's land-position search.
        for (int i = 0; i < 10; i++) {
            Vec3 pos = super.getPosition();
            if (pos != null && !DefaultRandomPos.isWaterAt(mob, pos)) return pos;
        }
        return null;
    }
}
