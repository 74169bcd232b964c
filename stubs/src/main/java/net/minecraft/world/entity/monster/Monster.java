// Stand-in for Minecraft's Monster: base of hostile pathfinding mobs, with the monster attribute set and spawn rule.
package net.minecraft.world.entity.monster;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Monster extends PathfinderMob implements Enemy {

    protected Monster(EntityType<? extends Monster> type, net.minecraft.world.level.Level level) {
        super(type, level);
        this.f_21364_ = 5;
    }

    // shouldDespawnInPeaceful
    @Override
    protected boolean m_8028_() {
        return true;
    }

    // createMonsterAttributes
    public static AttributeSupplier.Builder m_33035_() {
        return Mob.m_21552_().m_22268_(Attributes.f_22281_, 2.0D);
    }

    // checkMonsterSpawnRules: not in peaceful, and only on a block that can be stood on
    public static boolean m_219019_(EntityType<? extends Monster> type, ServerLevelAccessor level,
                                    MobSpawnType reason, BlockPos pos, RandomSource random) {
        if (level.m_46791_() == Difficulty.PEACEFUL) return false;
        if (reason == MobSpawnType.SPAWNER) return true;
        return level.m_8055_(pos.m_7495_()).m_280296_() && !level.m_8055_(pos).m_280296_();
    }
}
