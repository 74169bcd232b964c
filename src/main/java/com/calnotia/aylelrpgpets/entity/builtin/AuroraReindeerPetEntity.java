package com.calnotia.aylelrpgpets.entity.builtin;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.entity.PetOwnerData;
import com.calnotia.aylelrpgpets.entity.goal.PetGoalInstaller;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Aurora Reindeer pet: a melee pet.
 *
 * A non-despawning hostile-typed entity carrying ownership metadata. It uses the
 * shared pet goals plus a headbutt melee goal.
 *
 * GeckoLib animations use the trigger "attack" mapped onto the headbutt;
 * ground locomotion drives idle/walk/run.
 */
public class AuroraReindeerPetEntity extends Monster implements IPetEntity, GeoEntity {

    /** Card id used when no card id is stored. */
    public static final String DEFAULT_CARD_ID = "aurora_reindeer";

    /** Hitbox size. */
    public static final float WIDTH = 1.0F;
    public static final float HEIGHT = 1.4F;

    // ── GeckoLib ─────────────────────────────────────────────────────────────

    /** Ticks between a reindeer headbutt starting and its impact applying damage. */
    public static final int IMPACT_TICKS = 8;

    /** Horizontal speed (blocks/tick) above which the reindeer plays the run
     * loop instead of walk. */
    public static final double RUN_SPEED_THRESHOLD = 0.12;

    /**
     * Must match both the controller name registered in registerControllers and the name passed to
     * triggerAnim, or the headbutt animation never plays.
     */
    private static final String ACTION_CONTROLLER = "action";

    private static final String ANIM_PREFIX = "animation.aurora_reindeer_pet.";

    private static final RawAnimation IDLE = RawAnimation.begin()
            .thenLoop(ANIM_PREFIX + "idle");
    private static final RawAnimation WALK = RawAnimation.begin()
            .thenLoop(ANIM_PREFIX + "walk");
    private static final RawAnimation RUN = RawAnimation.begin()
            .thenLoop(ANIM_PREFIX + "run");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private final PetOwnerData ownerData = new PetOwnerData();

    public AuroraReindeerPetEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 45.0D)
                .m_22268_(Attributes.f_22281_, 4.0D)
                .m_22268_(Attributes.f_22284_, 4.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22278_, 0.5D)
                .m_22268_(Attributes.f_22277_, 32.0D);
    }

    @Override
    protected void m_8099_() {
        PetGoalInstaller.installSharedGoals(this);
        this.f_21345_.m_25352_(1, new HeadbuttAttackGoal(this));
    }

    /**
     * Melee goal with a wind-up: when in reach and off cooldown, the reindeer
     * plays the attack animation (GeckoLib trigger "attack") and deals the
     * damage after {@link #IMPACT_TICKS}, if the target is still in reach.
     */
    private static final class HeadbuttAttackGoal extends MeleeAttackGoal {
        private final AuroraReindeerPetEntity reindeer;
        private int impactIn = 0;
        private LivingEntity buttTarget;

        HeadbuttAttackGoal(AuroraReindeerPetEntity reindeer) {
            super(reindeer, 1.0D, true);
            this.reindeer = reindeer;
        }

        @Override
        protected void m_6739_(LivingEntity target, double distSqr) {
            // Ignore the stock close-range behaviour entirely; we own the attack.
            if (this.impactIn > 0) {
                return;
            }
            // Both sides are squared, so reach is compared without a square root. The target is
            // latched here, so switching targets mid-wind-up still resolves against the original
            // one.
            if (distSqr <= this.m_6639_(target) && this.m_25565_() <= 0) {
                this.m_25563_();
                this.buttTarget = target;
                this.impactIn = IMPACT_TICKS;
                this.reindeer.triggerAnim(ACTION_CONTROLLER, "attack");
            }
        }

        @Override
        public void m_8037_() {
            super.m_8037_();
            if (this.impactIn <= 0) {
                return;
            }
            // Pre-decrement: damage lands on the tick the counter reaches zero, so IMPACT_TICKS =
            // 8 means eight decrements after the wind-up is set.
            if (--this.impactIn > 0) {
                return;
            }
            LivingEntity target = this.buttTarget;
            // Cleared before any early return, so a dead or out-of-reach target never leaves a
            // stale reference behind.
            this.buttTarget = null;
            if (target == null || !target.m_6084_()) {
                return;
            }
            // Still in reach at impact time?  Otherwise the buck missed.
            if (this.reindeer.m_20280_(target) > this.m_6639_(target) * 1.44D) {
                return;
            }
            this.reindeer.headbutt(target);
        }

        @Override
        public void m_8041_() {
            super.m_8041_();
            // Stopping the goal cancels any pending impact, so a later restart cannot land damage
            // left over from an earlier wind-up.
            this.impactIn = 0;
            this.buttTarget = null;
        }
    }

    /** Damages and knocks back the headbutted target. */
    private void headbutt(LivingEntity target) {
        strikeHeadbutt(this, target);
    }

    /**
     * Shared headbutt impact: swing, damage read from the attacker's attack
     * damage attribute, then knockback and sound.
     * Returns early (no knockback or sound) if the hit did not land.
     */
    public static void strikeHeadbutt(Mob attacker, LivingEntity target) {
        // Public and static so other mobs can share the impact. Damage always comes from the
        // attacker's own attribute, never from a fixed value.
        attacker.m_6674_(InteractionHand.MAIN_HAND);
        float damage = (float) attacker.m_21133_(Attributes.f_22281_);
        // A false result means the hit did not land; knockback and sound then stay off.
        if (!target.m_6469_(attacker.m_269291_().m_269104_(attacker, attacker), damage)) {
            return;
        }
        // 0.017453292 is π/180, which converts the yaw from degrees to radians.
        float yaw = attacker.m_146908_() * 0.017453292F;
        // Knockback strength 0.5, with its direction taken from the attacker's facing.
        target.m_147240_(0.5D, Mth.m_14031_(yaw), -Mth.m_14089_(yaw));
        attacker.m_21335_(target);
        attacker.m_5496_(SoundEvents.f_144170_, 1.0F, 1.1F);
    }

    /** Aurora trail: enchant glints wisping off the reindeer's hind end while
     * it's moving at running speed — purely cosmetic, client-side. */
    private int clientTrailCooldown;

    @Override
    public void m_8107_() {
        super.m_8107_();
        // The trail is cosmetic, so it is only ticked on the client. The cooldown lives per entity
        // because tickAuroraTrail is stateless.
        if (this.m_9236_().m_5776_()) {
            clientTrailCooldown = tickAuroraTrail(this, clientTrailCooldown);
        }
    }

    /**
     * The moving trail: one glint every couple of ticks while the mob is at
     * running speed, spawned off the hind end.
     *
     * @return the next cooldown value, for the caller to store.
     */
    public static int tickAuroraTrail(Mob mount, int cooldown) {
        // While dead or below running speed the cooldown is held, not decremented; the next glint
        // fires once running resumes and the stored count runs out.
        if (mount.m_21224_() || mount.m_20184_().m_165924_() < RUN_SPEED_THRESHOLD) {
            return cooldown;
        }
        // A fresh cooldown of 0 decrements to -1, so the first glint spawns at once.
        if (--cooldown > 0) {
            return cooldown;
        }
        RandomSource random = mount.m_217043_();
        // The spawn point is 0.8 blocks behind along the body yaw, with ±0.25 horizontal jitter,
        // and 0.8 to 1.3 blocks above the feet.
        Vec3 behind = Vec3.m_82498_(0, mount.f_20883_).m_82490_(-0.8D);
        double x = mount.m_20185_() + behind.f_82479_ + (random.m_188500_() - 0.5D) * 0.5D;
        double y = mount.m_20186_() + 0.8D + random.m_188500_() * 0.5D;
        double z = mount.m_20189_() + behind.f_82481_ + (random.m_188500_() - 0.5D) * 0.5D;
        // Particle drift is tiny: ±0.005 sideways and 0.01 upward.
        mount.m_9236_().m_7106_(ParticleTypes.f_123810_, x, y, z,
                (random.m_188500_() - 0.5D) * 0.01D, 0.01D, (random.m_188500_() - 0.5D) * 0.01D);
        // Returning 2 gives one glint every two ticks while running steadily.
        return 2;
    }

    /** Pets never despawn. */
    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /** Pets are kept on peaceful difficulty. */
    @Override
    protected boolean m_8028_() {
        return false;
    }

    // ── Sounds ──

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_11974_;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource damageSource) {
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
        // A 5-tick transition blends the idle, walk and run loops.
        controllers.add(new AnimationController<>(this, "base", 5, state -> {
            if (!state.isMoving()) {
                return state.setAndContinue(IDLE);
            }
            // This uses the same threshold as the trail, so the run loop and the glints start
            // together.
            boolean running = this.m_20184_().m_165924_() >= RUN_SPEED_THRESHOLD;
            return state.setAndContinue(running ? RUN : WALK);
        }));
        // One-shot triggerable attack; the controller itself plays nothing otherwise.
        controllers.add(new AnimationController<>(this, ACTION_CONTROLLER, 2,
                        state -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin()
                        .thenPlay(ANIM_PREFIX + "attack")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // ── IPetEntity ───────────────────────────────────────────────────────────

    @Override
    public Mob asMob() {
        return this;
    }

    @Override
    public String getPetCardId() {
        String stored = ownerData.getCardId();
        // A null stored id falls back to DEFAULT_CARD_ID; callers never see null.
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

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Owner data is written into the same tag after the base data, so its keys sit alongside
        // the entity's own.
        ownerData.save(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ownerData.load(tag);
    }
}
