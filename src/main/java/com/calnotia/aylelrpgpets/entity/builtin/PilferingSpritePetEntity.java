package com.calnotia.aylelrpgpets.entity.builtin;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.entity.PetOwnerData;
import com.calnotia.aylelrpgpets.entity.goal.PetGoalInstaller;
import com.calnotia.aylelrpgpets.entity.goal.TimedImpactMeleeAttackGoal;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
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
 * Pilfering Sprite — a melee pet with GeckoLib animations.
 */
public class PilferingSpritePetEntity extends Monster implements IPetEntity, GeoEntity {

    /** Card id used when no card id is stored in the owner data. */
    public static final String DEFAULT_CARD_ID = "pilfering_sprite";

    /** Hitbox size. */
    public static final float WIDTH = 0.6F;
    public static final float HEIGHT = 0.95F;

    /** Ticks into the attack animation at which the claws land. */
    public static final int IMPACT_TICKS = 5;

    // GeckoLib animation channels and clip names.
    public static final String ACTION_CONTROLLER = "action";
    /**
     * Clip names are this prefix plus a suffix, e.g. "animation.pilfering_sprite.idle". The
     * animation file must use exactly these names. Other sprite entities reuse them through
     * actionController.
     */
    public static final String ANIM_PREFIX = "animation.pilfering_sprite.";
    public static final RawAnimation IDLE = RawAnimation.begin().thenLoop(ANIM_PREFIX + "idle");
    public static final RawAnimation WALK = RawAnimation.begin().thenLoop(ANIM_PREFIX + "walk");
    public static final RawAnimation RUN = RawAnimation.begin().thenLoop(ANIM_PREFIX + "run");
    public static final RawAnimation WINDED = RawAnimation.begin().thenLoop(ANIM_PREFIX + "winded");

    /** GeckoLib per-entity animation cache. */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /** Pet fields (card id, owner, AI mode). */
    private final PetOwnerData ownerData = new PetOwnerData();

    public PilferingSpritePetEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Each call overrides one attribute of the base monster set. The 2.5 set here is the value
        // strikeClaws reads back as its damage.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 16.0D)
                .m_22268_(Attributes.f_22281_, 2.5D)
                .m_22268_(Attributes.f_22279_, 0.32D)
                .m_22268_(Attributes.f_22277_, 32.0D);
    }

    @Override
    protected void m_8099_() {
        // Shared goals go in first. The melee goal below takes priority 1 alongside them.
        PetGoalInstaller.installSharedGoals(this);
        // Melee attack that plays the attack clip and lands the hit IMPACT_TICKS later.
        this.f_21345_.m_25352_(1, new TimedImpactMeleeAttackGoal(this, IMPACT_TICKS,
                mob -> ((PilferingSpritePetEntity) mob).triggerAnim(ACTION_CONTROLLER, "attack"),
                PilferingSpritePetEntity::strikeClaws));
    }

    /**
     * Off-hand swipe dealing the attacker's attack damage; on a successful hit the target is
     * recorded as the last hurt mob and a sound plays at a slightly randomized high pitch.
     */
    public static void strikeClaws(Mob attacker, LivingEntity target) {
        attacker.m_6674_(InteractionHand.OFF_HAND);
        float damage = (float) attacker.m_21133_(Attributes.f_22281_);
        // When the hurt call returns false, the method stops before recording the target or
        // playing the sound.
        if (!target.m_6469_(attacker.m_269291_().m_269333_(attacker), damage)) return;
        attacker.m_21335_(target);
        // The pitch is 1.7 plus up to 0.2 scaled by the random float; a random 0.5 gives 1.8.
        attacker.m_5496_(SoundEvents.f_12317_, 0.6F, 1.7F + attacker.m_217043_().m_188501_() * 0.2F);
    }

    /**
     * Plays the {@code count} clip on the action channel together with two sounds, the first at a
     * randomized pitch.
     *
     * @param sprite the pilfering sprite (or subclass) performing the count
     * @param geo    the same entity as a {@link GeoEntity} for the action-channel trigger
     */
    public static void playCountingLoot(Mob sprite, GeoEntity geo) {
        geo.triggerAnim(ACTION_CONTROLLER, "count");
        // The first sound's pitch is 1.8 plus 0.2 times the random float; 0.5 gives 1.9. The
        // second sound is quieter at a fixed 1.6.
        sprite.m_5496_(SoundEvents.f_12210_.m_203334_(), 0.5F, 1.8F + sprite.m_217043_().m_188501_() * 0.2F);
        sprite.m_5496_(SoundEvents.f_12211_.m_203334_(), 0.35F, 1.6F);
    }

    /**
     * The sprite's overlay action channel with the triggerable attack and count clips, kept apart
     * from the base locomotion controller. Generic over {@link GeoEntity} so other sprite entities
     * can reuse it.
     */
    public static <T extends Mob & GeoEntity> AnimationController<T> actionController(T sprite) {
        // The predicate always returns STOP, so this channel is silent unless a clip is triggered.
        // The trigger names must match the strings passed to triggerAnim in m_8099_ and
        // playCountingLoot.
        return new AnimationController<>(sprite, ACTION_CONTROLLER, 2, state -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay(ANIM_PREFIX + "attack"))
                .triggerableAnim("count", RawAnimation.begin().thenPlay(ANIM_PREFIX + "count"));
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /** Pets are kept on peaceful difficulty. */
    @Override
    protected boolean m_8028_() {
        return false;
    }

    public boolean m_142079_() {
        return false;
    }

    /** The ambient sound is the counting animation, played on the server only. */
    @Override
    public void m_8032_() {
        // The counting sequence runs only when this check is false, so calls on the other side do
        // nothing.
        if (!this.m_9236_().m_5776_()) {
            playCountingLoot(this, this);
        }
    }

    @Override
    public int m_8100_() {
        return 360;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12502_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12501_;
    }

    @Override
    protected float m_6121_() {
        return 0.7f;
    }

    @Override
    public float m_6100_() {
        // The pitch is 1.3 give or take 0.05; a random 0 gives 1.25 and a random 1 gives 1.35.
        return 1.3f + (this.f_19796_.m_188501_() - 0.5f) * 0.1f;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Base locomotion on its own controller so the action clips layer over it; the horizontal
        // speed picks between the run and walk loops.
        controllers.add(new AnimationController<>(this, "base", 5, state -> {
            if (!state.isMoving()) return state.setAndContinue(IDLE);
            double speed = this.m_20184_().m_165925_();
            // A value of exactly 0.012 still plays WALK; only values above it switch to RUN.
            return state.setAndContinue(speed > 0.012D ? RUN : WALK);
        }));
        controllers.add(actionController(this));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // ===========================
    // IPetEntity
    // ===========================

    @Override
    public Mob asMob() {
        return this;
    }

    @Override
    public String getPetCardId() {
        String stored = ownerData.getCardId();
        // Only null falls back to the default id. An empty stored string is returned as is.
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
    public void m_7380_(CompoundTag pCompound) {
        // The superclass data is written first. Owner data then goes into the same tag, and
        // loading reads it back in the same order.
        super.m_7380_(pCompound);
        ownerData.save(pCompound);
    }

    @Override
    public void m_7378_(CompoundTag pCompound) {
        super.m_7378_(pCompound);
        ownerData.load(pCompound);
    }
}
