package com.calnotia.aylelrpgpets.entity.builtin;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.entity.PetOwnerData;
import com.calnotia.aylelrpgpets.entity.goal.PetGoalInstaller;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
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
 * Built-in snowman pet — a melee guard derived from {@link Monster} with an <b>aggro taunt</b>
 * passive: when its owner is hit by a mob, that mob is taunted onto the guard. Cooldown 5 s.
 *
 * <p>Its attack is a delayed "carrot slash" — see {@link #strikeCarrotSlash}.
 */
public class SnowmanGuardPetEntity extends Monster implements IPetEntity, GeoEntity {

    /** Default card ID when no per-pet card is assigned via {@link IPetEntity#getPetCardId()}. */
    public static final String DEFAULT_CARD_ID = "snowman_guard";

    public static final float WIDTH = 0.8f;
    public static final float HEIGHT = 1.1f;

    /** Ticks between animation trigger and damage application (~0.4 s). */
    public static final int IMPACT_TICKS = 8;

    // ─── Constants aggro taunt ───

    /** Cooldown between two auto-taunts triggered by the "owner takes a hit" passive. 5 s. */
    private static final int TAUNT_COOLDOWN_TICKS = 100;
    /** Maximum distance between the guard and the owner's attacker for the taunt to fire. */
    private static final double TAUNT_RANGE = 16.0;
    /** Maximum age (in ticks) of the owner's last hit. 1 s. */
    private static final int TAUNT_MAX_HIT_AGE = 20;

    // ─── Constants GeckoLib ───
    // Two controllers on distinct tracks:
    //   - "base"   : always top-level, walk/idle based on moving state.
    //   - "action" : triggerableAnim fired explicitly by one-shot Goals.
    private static final String ACTION_CONTROLLER = "action";
    private static final String ANIM_PREFIX = "animation.snowman_guard_pet.";
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(ANIM_PREFIX + "idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop(ANIM_PREFIX + "walk");

    /**
     * Instance cache required by the GeckoLib {@link GeoEntity} contract. Must be a field of
     * the entity (not static): it holds per-entity runtime state (controller positions, current
     * frame) and a static cache would conflate multiple entities.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Owner UUID, AI mode, card — see {@link PetOwnerData}. */
    private final PetOwnerData ownerData = new PetOwnerData();

    public SnowmanGuardPetEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22281_, 3.5D)
                .m_22268_(Attributes.f_22284_, 4.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22278_, 0.6D)
                .m_22268_(Attributes.f_22277_, 32.0D);
    }

    @Override
    protected void m_8099_() {
        // Shared goals go in first; the taunt then sits at priority 0 so it is checked ahead of
        // the slash goal at priority 1.
        PetGoalInstaller.installSharedGoals(this);
        // Aggro taunt : on taunt le hitter de l'owner.
        this.f_21345_.m_25352_(0, new TauntOwnerAttackerGoal(this));
        this.f_21345_.m_25352_(1, new CarrotSlashAttackGoal(this));
    }

    /**
     * Goal aggro taunt : détecte que l'owner vient d'être frappé par un mob (via le timestamp
     * vanilla du dernier hit subi) <em>dans la dernière seconde seulement</em>, et
     * <em>override</em> immédiatement notre cible courante. Cooldown 5 s entre taunts.
     *
     * <p>Goal one-shot : tout se fait dans {@link #m_8056_()}.
     *
     * <p>Mode {@link PetAiMode#PASSIF Passif} court-circuite ce goal.
     */
    private static final class TauntOwnerAttackerGoal extends Goal {
        private final SnowmanGuardPetEntity guard;
        /**
         * Starts at Integer.MIN_VALUE so the first real hit timestamp can never equal it and be
         * skipped as already handled.
         */
        private int lastHandledHitTimestamp = Integer.MIN_VALUE;
        /**
         * Zero lets the first taunt fire as soon as the guard exists; after that it holds the
         * guard tick at which the cooldown ends.
         */
        private int nextTauntTick = 0;
        /**
         * Non-null only between a successful m_8036_ and the m_8056_ that follows it in the same
         * tick.
         */
        private net.minecraft.world.entity.Mob attacker;

        TauntOwnerAttackerGoal(SnowmanGuardPetEntity guard) {
            this.guard = guard;
            // The Flag set is empty, so this goal claims no Flag and does not exclude the slash
            // goal or any other goal that holds one.
            this.m_7021_(EnumSet.noneOf(Flag.class));
        }

        @Override
        public boolean m_8036_() {
            // The cooldown is measured on the guard's own tick counter, while the hit age below
            // uses the owner's counter.
            if (guard.f_19797_ < nextTauntTick) return false;

            // Mode Passif : le pet ne s'engage pas sur l'attaquant de son owner.
            if (guard.getPetAiMode() == PetAiMode.PASSIF) return false;

            Player owner = guard.getPetOwner();
            if (owner == null || !owner.m_6084_()) return false;

            // Vanilla LivingEntity keeps track of the last living entity who hurt it.
            var hitter = owner.m_21188_();
            // Only Mob hitters qualify, so a Player or another non-Mob living entity hitting the
            // owner never starts a taunt.
            if (!(hitter instanceof net.minecraft.world.entity.Mob mob)) return false;
            if (!mob.m_6084_()) return false;

            // Ne jamais taunt un autre pet.
            if (mob instanceof com.calnotia.aylelrpgpets.api.entity.IPetEntity) return false;

            // On ne réagit qu'à un nouveau hit, vieux d'au plus TAUNT_MAX_HIT_AGE ticks.
            int hitTimestamp = owner.m_21213_();
            // Each hit is handled once: a timestamp equal to the last handled one means nothing
            // new happened.
            if (hitTimestamp == lastHandledHitTimestamp) return false;
            // Both values come from the owner, so the age is in owner ticks. Example: hit at 1000,
            // now 1015 gives age 15 and passes; at 1021 the age is 21 and the hit is ignored.
            if (owner.f_19797_ - hitTimestamp > TAUNT_MAX_HIT_AGE) return false;

            // Range check : ignore les attaquants trop loin du pet.
            if (guard.m_20280_(mob) > TAUNT_RANGE * TAUNT_RANGE) return false;

            // Recorded before returning true, so this hit cannot fire a second taunt even after
            // the cooldown ends.
            this.lastHandledHitTimestamp = hitTimestamp;
            this.attacker = mob;
            return true;
        }

        @Override
        public void m_8056_() {
            // Les deux côtés posés : l'attaquant vise le guard, le guard vise l'attaquant.
            attacker.m_6710_(guard);
            guard.m_6710_(attacker);
            // "block" must match a triggerableAnim name registered on the "action" controller in
            // registerControllers, or nothing plays.
            guard.triggerAnim(ACTION_CONTROLLER, "block");
            // The pitch is 0.9 plus up to 0.2 times the random value, so repeated taunts sound
            // slightly different.
            guard.m_5496_(SoundEvents.f_12346_, 1.0f,
                    0.9f + guard.m_217043_().m_188501_() * 0.2f);
            // Example: a taunt at guard tick 400 blocks further taunts until tick 500 (100 ticks,
            // 5 s).
            this.nextTauntTick = guard.f_19797_ + TAUNT_COOLDOWN_TICKS;
            // Reset pour ne pas retenir une ref stale. Le timestamp traité est conservé pour ne
            // pas re-réagir au même hit.
            this.attacker = null;
        }

        @Override
        public boolean m_8045_() {
            return false; // Goal one-shot — démarre + termine en même tick via m_8056_()
        }
    }

    /**
     * Melee goal that defers damage: when in reach and off cooldown, it triggers the "attack"
     * animation and applies {@link #strikeCarrotSlash} {@link #IMPACT_TICKS} ticks later, if the
     * target is still alive and within 1.2× attack reach.
     */
    private static final class CarrotSlashAttackGoal extends MeleeAttackGoal {
        private final SnowmanGuardPetEntity guard;
        private int impactIn = 0;
        /**
         * Holds the target chosen when the swing started, so the damage lands on that entity even
         * if the current target changes during the delay.
         */
        private LivingEntity slashTarget;

        CarrotSlashAttackGoal(SnowmanGuardPetEntity guard) {
            // Speed modifier 1.0; the vanilla melee goal keeps the chase and its attack cooldown,
            // and only the hit itself is replaced.
            super(guard, 1.0, true);
            this.guard = guard;
        }

        @Override
        protected void m_6739_(LivingEntity target, double distToTargetSqr) {
            if (impactIn > 0) return; // déjà un swing en cours
            // distToTargetSqr is squared, so m_6639_ is compared as a squared reach. The cooldown
            // is reset at swing start, and damage then waits for the countdown.
            if (distToTargetSqr <= this.m_6639_(target) && this.m_25565_() <= 0) {
                this.m_25563_();
                this.slashTarget = target;
                // With 8 ticks the hit lands about 0.4 s after the animation starts, at 20 ticks
                // per second.
                this.impactIn = IMPACT_TICKS;
                guard.triggerAnim(ACTION_CONTROLLER, "attack");
            }
        }

        @Override
        public void m_8037_() {
            // super runs first so the chase and reach check of this tick happen before the pending
            // swing counts down.
            super.m_8037_();
            if (impactIn <= 0) return;
            // Damage applies only on the tick the counter reaches zero; every other tick of the
            // countdown returns here.
            if (--impactIn > 0) return;
            LivingEntity target = this.slashTarget;
            // Cleared before the checks below, so a dead or distant target still leaves no
            // reference behind.
            this.slashTarget = null;
            if (target == null || !target.m_6084_()) return;
            // Drift guard.
            if (guard.m_20280_(target) > this.m_6639_(target) * 1.44D) return;
            guard.slash(target);
        }

        @Override
        public void m_8041_() {
            super.m_8041_();
            // A swing still pending when the goal stops is dropped and deals no damage.
            this.impactIn = 0;
            this.slashTarget = null;
        }
    }

    /** Deals the carrot-slash melee hit — see {@link #strikeCarrotSlash}. */
    private void slash(LivingEntity target) {
        strikeCarrotSlash(this, target);
    }

    /**
     * "Carrot slash" hit: swings the main hand and deals the attacker's attack damage as a mob
     * attack. On a hit, knocks the target back along the attacker's facing, records it as the
     * last hurt mob and plays the slash sound.
     */
    public static void strikeCarrotSlash(net.minecraft.world.entity.Mob attacker, LivingEntity target) {
        // The hand swings even when the damage is then refused.
        attacker.m_6674_(InteractionHand.MAIN_HAND);
        float damage = (float) attacker.m_21133_(Attributes.f_22281_);
        // If the hit is refused, there is no knockback, no last-hurt-mob record and no sound.
        if (!target.m_6469_(attacker.m_269291_().m_269333_(attacker), damage)) return;

        // Degrees to radians.
        float yaw = attacker.m_146908_() * 0.017453292F;
        // Knockback strength 0.4 along the attacker's yaw taken in radians (example: 90° ×
        // 0.017453292 ≈ 1.5708).
        target.m_147240_(0.4D, Mth.m_14031_(yaw), -Mth.m_14089_(yaw));
        attacker.m_21335_(target);

        attacker.m_5496_(SoundEvents.f_12479_, 1.0f, 0.8f);
    }

    // ─── Despawn + sound overrides ───

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // Returns false whatever the distance to the closest player, so this pet is never removed
        // by distance.
        return false;
    }

    /** Pets are kept on peaceful difficulty. */
    @Override
    protected boolean m_8028_() {
        return false;
    }

    @Override protected SoundEvent m_7515_()                     { return SoundEvents.f_12476_; }
    @Override protected SoundEvent m_7975_(DamageSource src)     { return SoundEvents.f_12478_; }
    @Override protected SoundEvent m_5592_()                     { return SoundEvents.f_12477_; }

    public int m_8100_() {
        return 320;
    }

    // ─── GeckoLib registerControllers ───

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // "base" always runs walk or idle, blending over 5 ticks; the "action" controller uses 2
        // ticks so one-shot animations snap in faster.
        controllers.add(new AnimationController<>(this, "base", 5, state ->
                state.setAndContinue(state.isMoving() ? WALK : IDLE)
        ));
        // "attack" and "block" — triggerable via triggerAnim("action", ...).
        controllers.add(new AnimationController<>(this, ACTION_CONTROLLER, 2, state -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay(ANIM_PREFIX + "attack"))
                .triggerableAnim("block", RawAnimation.begin().thenPlay(ANIM_PREFIX + "block")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // ─── IPetEntity implementation ───

    @Override
    public Mob asMob() {
        return this;
    }

    @Override
    public String getPetCardId() {
        String stored = ownerData.getCardId();
        // A null stored card falls back to DEFAULT_CARD_ID, so callers never get null from here.
        return stored != null ? stored : DEFAULT_CARD_ID;
    }

    @Override
    public void setPetCardId(String cardId) {
        ownerData.setCardId(cardId);
    }

    @Override
    public UUID getPetOwnerUUID() {
        return ownerData.getOwnerUUID();
    }

    @Override
    public void setPetOwnerUUID(UUID ownerUUID) {
        ownerData.setOwnerUUID(ownerUUID);
    }

    @Override
    public Player getPetOwner() {
        return ownerData.resolveOwner(this);
    }

    @Override
    public PetAiMode getPetAiMode() {
        return ownerData.getAiMode();
    }

    @Override
    public void setPetAiMode(PetAiMode mode) {
        ownerData.setAiMode(mode);
    }

    @Override
    public PetOwnerData getPetOwnerData() {
        return ownerData;
    }

    // ─── NBT save/load ───

    @Override
    public void m_7380_(CompoundTag tag) {
        // Vanilla data is written first, and ownerData writes into the same tag, so its keys must
        // not collide with the vanilla ones.
        super.m_7380_(tag);
        ownerData.save(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ownerData.load(tag);
    }
}
