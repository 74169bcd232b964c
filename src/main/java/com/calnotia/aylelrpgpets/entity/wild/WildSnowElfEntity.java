/*
 * A hostile mob that casts ice shards with a delay. The goals put a ranged throw goal next to the
 * usual wander and look goals, and make players and attackers its targets. The ranged attack
 * method starts a cast: it stores the target, sets a tick countdown, and triggers the attack clip
 * and cast sound. The tick method counts that down on the server and, at zero, hands the stored
 * target to the pet class's shard release. The two fields carry each cast from one method to the
 * other.
 */
package com.calnotia.aylelrpgpets.entity.wild;

import com.calnotia.aylelrpgpets.entity.builtin.SnowElfPetEntity;
import com.calnotia.aylelrpgpets.entity.goal.PetRangedThrowAttackGoal;
import com.calnotia.aylelrpgpets.sound.ModPetSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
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
 * A wild Snow Elf: a hostile ranged caster that hunts players and throws ice shards at them,
 * on the pet's own animations.
 */
public class WildSnowElfEntity extends Monster implements GeoEntity, RangedAttackMob {

    /**
     * These names must match the trigger in the ranged attack method and the triggerable clip
     * registered at the bottom, or the attack clip never plays.
     */
    private static final String ACTION_CONTROLLER = "action";
    private static final String ANIM_ATTACK = "attack";
    private static final String ANIM_PREFIX = "animation.snow_elf_pet.";
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(ANIM_PREFIX + "idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop(ANIM_PREFIX + "walk");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /** Cast-window countdown: ticks left until the shard is released at the cast target. */
    private int releaseIn = 0;
    /**
     * Captured when a cast starts, so the shard goes at whoever was chosen then, even if the mob's
     * target changes during the windup.
     */
    private LivingEntity castTarget;

    public WildSnowElfEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers take precedence, so floating (0) outranks the throw goal (2), which
        // outranks strolling and looking.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new PetRangedThrowAttackGoal<>(this, 1.0D, 30, 12.0F));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));

        // Retaliation at priority 1 comes ahead of the nearest-player search, so whatever hurt the
        // elf is targeted first.
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Always-hostile ambush shooter: lock onto a player in range.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Ranged attack: start the cast animation and sound; the ice shard is released a few ticks later. */
    @Override
    public void m_6504_(LivingEntity target, float distanceFactor) {
        // A cast already winding up is never restarted or retargeted; calls made before the
        // countdown reaches zero are dropped.
        if (releaseIn > 0) {
            return;
        }
        castTarget = target;
        releaseIn = 9; // ~0.45s of cast before the shard leaves
        triggerAnim(ACTION_CONTROLLER, ANIM_ATTACK);
        // Pitch varies between 0.95 and 1.05 on each cast.
        this.m_5496_(ModPetSounds.SNOW_ELF_CAST.get(), 1.0F,
                0.95F + this.m_217043_().m_188501_() * 0.1F);
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // The countdown runs only on the server and only while a cast is pending.
        if (this.m_9236_().m_5776_() || releaseIn <= 0) {
            return;
        }
        // Worked: the cast sets 9, so the next eight ticks return here (8 down to 1), and the
        // ninth reaches 0 and releases.
        if (--releaseIn > 0) {
            return;
        }
        LivingEntity target = castTarget;
        // Cleared before the release, and the counter already sits at 0, so the next cast starts
        // fresh without holding the old target.
        castTarget = null;
        // If the target died during the windup, no shard is thrown.
        if (target != null && target.m_6084_()) {
            SnowElfPetEntity.releaseIceShard(this, target);
        }
    }

    @Override
    public boolean m_142079_() {
        return false;
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_144243_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_144205_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_144242_;
    }

    @Override
    public int m_8100_() {
        return 400;
    }

    // ---- GeckoLib ----------------------------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "base", 5, state ->
                state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        // Returning STOP leaves this controller idle; it plays the attack clip once, only when
        // triggered by name, blending over 2 ticks.
        controllers.add(new AnimationController<>(this, ACTION_CONTROLLER, 2, state -> PlayState.STOP)
                .triggerableAnim(ANIM_ATTACK, RawAnimation.begin().thenPlay(ANIM_PREFIX + ANIM_ATTACK)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
