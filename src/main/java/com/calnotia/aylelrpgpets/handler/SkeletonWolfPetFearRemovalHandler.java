package com.calnotia.aylelrpgpets.handler;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Replaces the avoid goals of skeleton-derived mobs with a wolf-avoid goal
 * that ignores pet wolves.
 *
 * <p>Pets are exempt because the {@code AvoidEntityGoal} applied below
 * carries a predicate that rejects {@link IPetEntity} — the skeleton keeps
 * fleeing from other wolves but ignores pets. Skeletons that are pets
 * themselves are left untouched.
 */
@Mod.EventBusSubscriber(modid = "aylelrpgpets")
public class SkeletonWolfPetFearRemovalHandler {

    /**
     * The flee trigger distance is 6 blocks. The walk and sprint values are speed multipliers: 1.0
     * when far, 1.2 when close.
     */
    private static final float AVOID_DISTANCE = 6.0F;
    private static final double WALK_SPEED = 1.0D;
    private static final double SPRINT_SPEED = 1.2D;
    /** Goal priority of the replacement avoid goal. */
    private static final int AVOID_GOAL_PRIORITY = 3;

    /**
     * This fires on every join, including reloads and dimension changes. All avoid goals are
     * removed first, so the replacement never stacks.
     */
    @SubscribeEvent
    public static void onSkeletonJoinsLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        Entity entity = event.getEntity();
        if (!(entity instanceof AbstractSkeleton skeleton)) return;
        // Pet skeletons keep their original goals.
        if (entity instanceof IPetEntity) return;

        // Remove every existing avoid goal.
        skeleton.f_21345_.m_262460_(goal -> goal instanceof AvoidEntityGoal);

        // Re-add wolf avoidance that skips pet wolves.
        skeleton.f_21345_.m_25352_(AVOID_GOAL_PRIORITY,
                new AvoidEntityGoal<>(skeleton, Wolf.class,
                        wolf -> !(wolf instanceof IPetEntity),
                        AVOID_DISTANCE, WALK_SPEED, SPRINT_SPEED, EntitySelector.f_20406_::test));
    }

    private SkeletonWolfPetFearRemovalHandler() {}
}
