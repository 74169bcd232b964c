/*
 * Defines a hostile reindeer that borrows the tame pet's headbutt strike and aurora trail through
 * static helpers on AuroraReindeerPetEntity. The attack goal first fires the triggerable "attack"
 * animation on the action controller and then applies the strike, so the trigger names must match
 * what registerControllers sets up. A second controller picks idle, walk or run from movement. The
 * trail cooldown is passed through the pet helper on each m_8107_ call on the m_5776_ side and
 * stored back on this entity.
 */
package com.calnotia.aylelrpgpets.entity.wild;

import com.calnotia.aylelrpgpets.entity.builtin.AuroraReindeerPetEntity;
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
 * Hostile wild aurora reindeer. Reuses AuroraReindeerPetEntity's headbutt
 * strike and aurora trail, attacking through the shared
 * TimedImpactMeleeAttackGoal, and plays the pet's animations.
 */
public class WildAuroraReindeerEntity extends Monster implements GeoEntity {

    /**
     * Both the attack goal's triggerAnim call and the controller registration use this name, so
     * renaming it in only one place stops the attack animation from playing.
     */
    private static final String ACTION_CONTROLLER = "action";
    /**
     * The wild creature reuses the pet's animation names, so its model must carry its animations
     * under this prefix.
     */
    private static final String ANIM_PREFIX = "animation.aurora_reindeer_pet.";

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(ANIM_PREFIX + "idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop(ANIM_PREFIX + "walk");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop(ANIM_PREFIX + "run");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Kept per entity and advanced only on the m_5776_ side. The helper returns the next value,
     * which replaces the old one.
     */
    private int clientTrailCooldown;

    public WildAuroraReindeerEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        // Lower priority numbers win, so floating at 0 takes precedence over attacking at 2, and
        // strolling and looking around at 5 and 6 fill the idle time.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Melee attack: triggers the attack animation, then lands the pet's
        // headbutt strike.
        this.f_21345_.m_25352_(2, new TimedImpactMeleeAttackGoal(this, 8,
                pet -> ((WildAuroraReindeerEntity) pet).triggerAnim(ACTION_CONTROLLER, "attack"),
                AuroraReindeerPetEntity::strikeHeadbutt));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        // Retaliating against whatever hurt it, at priority 1, takes precedence over picking the
        // nearest Player at 2.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (this.m_9236_().m_5776_()) {
            this.clientTrailCooldown = AuroraReindeerPetEntity
                    .tickAuroraTrail(this, this.clientTrailCooldown);
        }
    }

    @Override
    public boolean m_142079_() {
        return false;
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11974_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_11978_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_11975_;
    }

    @Override
    public int m_8100_() {
        return 240;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "base", 5, state -> {
            if (!state.isMoving()) {
                return state.setAndContinue(IDLE);
            }
            // The cut-off is inclusive: an m_165924_ velocity value of 0.15 selects RUN and 0.08
            // selects WALK.
            boolean sprinting = this.m_20184_().m_165924_() >= 0.12;
            return state.setAndContinue(sprinting ? RUN : WALK);
        }));
        // Returning STOP keeps this controller silent until triggerAnim plays "attack", which runs
        // only once because it is built with thenPlay.
        controllers.add(new AnimationController<>(this, ACTION_CONTROLLER, 2, state -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay(ANIM_PREFIX + "attack")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
