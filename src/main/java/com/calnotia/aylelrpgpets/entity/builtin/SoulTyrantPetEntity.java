package com.calnotia.aylelrpgpets.entity.builtin;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.entity.PetOwnerData;
import com.calnotia.aylelrpgpets.entity.goal.PetGoalInstaller;
import com.calnotia.aylelrpgpets.sound.ModPetSounds;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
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
 * Built-in soul tyrant pet — a heavy melee pet derived from {@link Monster}, with a delayed
 * cleave attack, several damage immunities and a held death pose.
 */
public class SoulTyrantPetEntity extends Monster implements IPetEntity, GeoEntity {

    /** Default card ID when no per-pet card is assigned via {@link IPetEntity#getPetCardId()}. */
    public static final String DEFAULT_CARD_ID = "soul_tyrant";

    public static final float WIDTH = 1.4f;
    public static final float HEIGHT = 2.75f;

    /** Ticks between animation trigger and damage application. */
    private static final int IMPACT_TICKS = 12;

    // ─── Constants GeckoLib ───
    private static final String ACTION_CONTROLLER = "action";
    private static final String ANIM_PREFIX = "animation.soul_tyrant.";
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(ANIM_PREFIX + "idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop(ANIM_PREFIX + "walk");

    // Death animation, played once and held on its last frame.
    private static final RawAnimation DEATH =
            RawAnimation.begin().thenPlayAndHold(ANIM_PREFIX + "death");
    /**
     * Every name is registered as "animation.soul_tyrant." + name. Strings passed to triggerAnim
     * on ACTION_CONTROLLER must be one of these.
     */
    private static final String[] ACTIONS = {"attack", "cast_ground", "cast_ranged", "spawn"};

    /** Ticks the death pose is held before the entity is removed. */
    public static final int DEATH_TICKS = 56;

    /**
     * Instance cache required by the GeckoLib {@link GeoEntity} contract. Must be an
     * entity field (not static): it holds per-entity runtime state (controller positions, current frame) and a static cache would conflate multiple entities.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** Owner UUID, AI mode, card — see {@link PetOwnerData}. */
    private final PetOwnerData ownerData = new PetOwnerData();

    public SoulTyrantPetEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 50.0D)
                .m_22268_(Attributes.f_22281_, 5.0D)
                .m_22268_(Attributes.f_22284_, 4.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22278_, 0.6D)
                .m_22268_(Attributes.f_22277_, 32.0D);
    }

    @Override
    protected void m_8099_() {
        PetGoalInstaller.installSharedGoals(this);
        // Cleave = MeleeAttackGoal custom avec dégât différé.
        this.f_21345_.m_25352_(1, new CleaveAttackGoal(this));
    }

    /**
     * Melee goal that defers damage: when in reach and off cooldown, it triggers the "attack"
     * animation and cleave sound, then applies {@link #cleave} {@link #IMPACT_TICKS} ticks later,
     * if the target is still alive and within 1.2× attack reach.
     */
    private static final class CleaveAttackGoal extends MeleeAttackGoal {
        private final SoulTyrantPetEntity tyrant;
        private int impactIn = 0;
        private LivingEntity swingTarget;

        CleaveAttackGoal(SoulTyrantPetEntity tyrant) {
            super(tyrant, 1.0, true);
            this.tyrant = tyrant;
        }

        @Override
        protected void m_6739_(LivingEntity target, double distToTargetSqr) {
            // While a swing is pending, no new swing starts and the cooldown is not reset again.
            if (impactIn > 0) return;
            if (distToTargetSqr <= this.m_6639_(target) && this.m_25565_() <= 0) {
                this.m_25563_();
                this.swingTarget = target;
                this.impactIn = IMPACT_TICKS;
                tyrant.triggerAnim(ACTION_CONTROLLER, "attack");
                // The cleave sound plays when the swing starts, so it is heard even if the delayed
                // hit is later skipped.
                tyrant.m_5496_(ModPetSounds.SOUL_TYRANT_CLEAVE.get(), 1.0f, 1.0f);
            }
        }

        @Override
        public void m_8037_() {
            super.m_8037_();
            if (impactIn <= 0) return;
            // Damage applies only on the tick the counter reaches zero.
            if (--impactIn > 0) return;
            LivingEntity target = this.swingTarget;
            // Cleared before the checks so no stale target is kept when the hit is skipped.
            this.swingTarget = null;
            if (target == null || !target.m_6084_()) return;
            // 1.44 = 1.2², matching the squared distance and the squared reach from m_6639_.
            if (tyrant.m_20280_(target) > this.m_6639_(target) * 1.44D) return;
            tyrant.cleave(target);
        }

        @Override
        public void m_8041_() {
            super.m_8041_();
            // Stopping the goal drops any pending swing without damage.
            this.impactIn = 0;
            this.swingTarget = null;
        }
    }

    /**
     * Single melee hit: swings the main hand and deals the attack damage; on a hit, records the
     * target as the last hurt mob.
     */
    private void cleave(LivingEntity target) {
        m_6674_(InteractionHand.MAIN_HAND);
        float damage = (float) this.m_21133_(Attributes.f_22281_);
        // The last hurt mob is recorded only when the hit is accepted.
        if (target.m_6469_(this.m_269291_().m_269104_(this, this), damage)) {
            this.m_21335_(target);
        }
    }

    /**
     * Immunités : trois types de dégâts sont ignorés et éteignent le feu du pet ; les dégâts
     * du tag {@code DamageTypeTags.f_268581_} sont ignorés.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // These three types are checked before the tag, so they always extinguish the pet even if
        // the tag also holds them.
        if (source.m_276093_(DamageTypes.f_268631_)
                || source.m_276093_(DamageTypes.f_268546_)
                || source.m_276093_(DamageTypes.f_268434_)) {
            this.m_20095_();
            // Returning false reports the hit as not applied, so callers that check the result
            // (such as strikeCarrotSlash) stop there.
            return false;
        }
        // Anything in this tag is refused without extinguishing; all other damage goes to the
        // normal handling.
        if (source.m_269533_(DamageTypeTags.f_268581_)) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_20093_() {
        this.m_20095_(); // extinguish
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean m_6040_() {
        return true;
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21641_;
    }

    @Override
    public boolean m_21222_() {
        return false;
    }

    // ─── Despawn + sound overrides ───

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /** Pets are kept on peaceful difficulty. */
    @Override
    protected boolean m_8028_() {
        return false;
    }

    @Override protected SoundEvent m_7515_() {                                    return ModPetSounds.SOUL_TYRANT_AMBIENT.get(); }
    @Override protected SoundEvent m_7975_(DamageSource source) { return ModPetSounds.SOUL_TYRANT_HURT.get();    }
    @Override protected SoundEvent m_5592_()                {                               return ModPetSounds.SOUL_TYRANT_DEATH.get();   }

    @Override
    public int m_8100_() {
        return 200;
    }

    // ─── Death ───

    /**
     * Replaces the vanilla death tick: the held {@link #DEATH} pose lasts {@link #DEATH_TICKS}
     * ticks, then (server side, once) the death entity event is broadcast and the entity is
     * removed.
     */
    @Override
    protected void m_6153_() {
        // The counter advances on every call, but only the branch below ends the entity.
        this.f_20919_++;
        // Removal happens only once the counter reaches DEATH_TICKS, and only on the server. The
        // m_213877_ check keeps the event and removal from repeating on later ticks.
        if (this.f_20919_ >= DEATH_TICKS && !this.m_9236_().m_5776_() && !this.m_213877_()) {
            this.m_9236_().m_7605_(this, (byte) 60);
            this.m_142687_(Entity.RemovalReason.KILLED);
        }
    }

    // ─── GeckoLib registerControllers ───

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "base", 5, state -> {
            // Once this is true, DEATH replaces walk and idle. Because it holds its last frame,
            // the pose stays until removal at DEATH_TICKS.
            if (this.m_21224_()) {
                return state.setAndContinue(DEATH);
            }
            return state.setAndContinue(state.isMoving() ? WALK : IDLE);
        }));
        // STOP in the state handler means the action controller plays only triggered animations.
        AnimationController<SoulTyrantPetEntity> action = new AnimationController<>(this, ACTION_CONTROLLER, 2, state -> PlayState.STOP);
        for (String name : ACTIONS) {
            action.triggerableAnim(name, RawAnimation.begin().thenPlay(ANIM_PREFIX + name));
        }
        controllers.add(action);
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
        // A null stored card falls back to DEFAULT_CARD_ID.
        String stored = ownerData.getCardId();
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
        // Vanilla data first; ownerData shares the same tag, so its keys must stay distinct from
        // vanilla ones.
        super.m_7380_(tag);
        ownerData.save(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ownerData.load(tag);
    }
}
