/*
 * A hostile melee mob whose attack is a timed goal from the pet code. The goal fires a callback
 * that triggers the attack clip on this entity's action controller, and it deals the hit through
 * the pet's carrot-slash method. Players in range, and anything that hurts it, become its targets.
 * The entity keeps no combat state of its own; timing and damage live in the goal and the pet
 * class. Animation uses two controllers: a base one that loops walk or idle, and an action one
 * that stays silent until the attack is triggered.
 */
package com.calnotia.aylelrpgpets.entity.wild;

import com.calnotia.aylelrpgpets.entity.builtin.SnowmanGuardPetEntity;
import com.calnotia.aylelrpgpets.entity.goal.TimedImpactMeleeAttackGoal;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A wild Snowman Guard: a hostile melee mob that hunts players and strikes with a carrot slash,
 * on the pet's own animations.
 */
public class WildSnowmanGuardEntity extends Monster implements GeoEntity {

    /**
     * The trigger in the melee goal's callback and the triggerable registration below both use
     * these names, so they must stay in step.
     */
    private static final String ACTION_CONTROLLER = "action";
    private static final String ANIM_ATTACK = "attack";
    private static final String ANIM_PREFIX = "animation.snowman_guard_pet.";
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(ANIM_PREFIX + "idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop(ANIM_PREFIX + "walk");

    /**
     * One cache per instance, since GeckoLib keeps animation state per animatable.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public WildSnowmanGuardEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        // Floating at priority 0 outranks the melee goal at 2, so staying afloat comes before
        // attacking.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Timed melee: the attack clip plays, then the carrot slash lands after its windup.
        this.f_21345_.m_25352_(2, new TimedImpactMeleeAttackGoal(
                this, 8, p -> ((WildSnowmanGuardEntity) p).triggerAnim(ACTION_CONTROLLER, ANIM_ATTACK),
                SnowmanGuardPetEntity::strikeCarrotSlash));
        // Strolling (5) and looking (6) run only when the higher-priority goals are not running.
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));

        // Retaliation at priority 1 comes ahead of the nearest-player search.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Always-hostile guard of the snow: lock onto a player in range.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public boolean m_142079_() {
        return false;
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12476_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12478_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12477_;
    }

    /**
     * 320 ticks is 16 seconds at 20 ticks per second.
     */
    @Override
    public int m_8100_() {
        return 320;
    }

    // ---- GeckoLib ----------------------------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Each frame this picks the looping walk clip while moving and idle otherwise, blending
        // over 5 ticks.
        controllers.add(new AnimationController<>(this, "base", 5, state ->
                state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        // STOP keeps this controller silent; it plays the attack clip once, only when the melee
        // goal triggers it.
        controllers.add(new AnimationController<>(this, ACTION_CONTROLLER, 2, state -> PlayState.STOP)
                .triggerableAnim(ANIM_ATTACK, RawAnimation.begin().thenPlay(ANIM_PREFIX + ANIM_ATTACK)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
