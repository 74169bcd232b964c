package com.calnotia.aylelrpgpets.entity.builtin;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.config.PetBehaviorConfigLoader;
import com.calnotia.aylelrpgpets.entity.PetOwnerData;
import com.calnotia.aylelrpgpets.entity.goal.PetGoalInstaller;
import com.calnotia.aylelrpgpets.entity.goal.PetRangedThrowAttackGoal;
import com.calnotia.aylelrpgpets.entity.projectile.IceShardProjectileEntity;
import com.calnotia.aylelrpgpets.sound.ModPetSounds;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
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
 * Snow Elf — a ranged pet that casts ice shards.
 *
 * <p>A ranged attack starts the cast animation and latches the target; the shard is released
 * {@link #RELEASE_TICKS} later from the server tick.</p>
 */
public class SnowElfPetEntity extends Monster implements IPetEntity, GeoEntity, RangedAttackMob {

    /** Card id used when no card id is stored in the owner data. */
    public static final String DEFAULT_CARD_ID = "snow_elf";

    /** Hitbox size. */
    public static final float WIDTH = 0.6F;
    public static final float HEIGHT = 1.85F;

    /** Ticks from the start of a cast until the shard is released. */
    public static final int RELEASE_TICKS = 9;

    /** Attack interval passed to the ranged goal. */
    public static final int FALLBACK_INTERVAL_TICKS = 30;

    /** Attack range passed to the ranged goal. */
    public static final float CAST_RANGE = 12.0F;

    private static final float SHARD_SPEED = 1.5F; // launch speed; spread comes from PetBehaviorConfigLoader

    // GeckoLib animation channels and clip names.
    private static final String ACTION_CONTROLLER = "action";
    /**
     * Clip names are this prefix plus a suffix, e.g. "animation.snow_elf_pet.idle".
     */
    private static final String ANIM_PREFIX = "animation.snow_elf_pet.";
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(ANIM_PREFIX + "idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop(ANIM_PREFIX + "walk");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final PetOwnerData ownerData = new PetOwnerData();

    /** Ticks until the shard is released, 0 when no cast is pending; the target is latched when
     *  the cast starts and cleared on release. */
    private int releaseIn = 0;
    /**
     * Non-null only between the start of a cast and its release tick.
     */
    private LivingEntity castTarget;

    public SnowElfPetEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 24.0D)
                .m_22268_(Attributes.f_22281_, 4.5D)
                .m_22268_(Attributes.f_22284_, 1.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22278_, 0.1D)
                .m_22268_(Attributes.f_22277_, 32.0D);
    }

    @Override
    protected void m_8099_() {
        PetGoalInstaller.installSharedGoals(this);
        // Casts at most every 30 ticks within 12 blocks. That is longer than RELEASE_TICKS, so a
        // pending cast has normally been released before the next one starts.
        this.f_21345_.m_25352_(1, new PetRangedThrowAttackGoal<>(this, 1.0, FALLBACK_INTERVAL_TICKS, CAST_RANGE));
    }

    /**
     * Starts a cast: latches the target, plays the attack clip and cast sound. Ignored while a
     * previous cast is still pending.
     */
    @Override
    public void m_6504_(LivingEntity target, float velocity) {
        // A cast arriving while one is pending is dropped; the latched target and countdown are
        // left unchanged.
        if (releaseIn > 0) return;
        castTarget = target;
        releaseIn = RELEASE_TICKS;
        triggerAnim(ACTION_CONTROLLER, "attack");
        // The pitch ranges from 0.95 to 1.05 with the random float.
        this.m_5496_(ModPetSounds.SNOW_ELF_CAST.get(), 1.0F, 0.95F + this.m_217043_().m_188501_() * 0.1F);
    }

    @Override
    public void m_8107_() {
        // The superclass update runs first, so the countdown is processed after the rest of the
        // tick.
        super.m_8107_();
        // The countdown runs only when the check is false, and only while a cast is pending.
        if (this.m_9236_().m_5776_() || releaseIn <= 0) return;
        // Pre-decrement means that with RELEASE_TICKS 9 the shard is released on the ninth call
        // after the cast: 8, 7, …, 0.
        if (--releaseIn > 0) return;

        LivingEntity target = castTarget;
        // The latch is cleared before the checks, so a missing or dead target cannot block later
        // casts.
        castTarget = null;
        if (target == null || !target.m_6084_()) return; // fizzle — wind-up already played

        releaseShard(target);
    }

    private void releaseShard(LivingEntity target) {
        releaseIceShard(this, target);
    }

    /** Spawns an ice shard in front of the caster, slightly to its right, and fires it at the target. */
    public static void releaseIceShard(Mob caster, LivingEntity target) {
        // The body yaw is converted from degrees to radians.
        float yaw = caster.f_20883_ * (float) (Math.PI / 180D);
        double fx = -Mth.m_14031_(yaw), fz = Mth.m_14089_(yaw);
        // With a front of (0, 1) this gives a right vector of (-1, 0).
        double rx = -fz, rz = fx;           // right vector: front rotated 90deg about +y
        double lateral = 0.3D;                   // sideways offset of the spawn point

        // The spawn point is 0.9 ahead and 0.3 sideways. A caster at the origin facing (0, 1)
        // spawns the shard at x -0.3, z 0.9.
        double spawnX = caster.m_20185_() + fx * 0.9D + rx * lateral;
        // The shard spawns at 68% of the caster's height; for the 1.85 hitbox that is about 1.26
        // above the feet.
        double spawnY = caster.m_20186_() + caster.m_20206_() * 0.68D;
        double spawnZ = caster.m_20189_() + fz * 0.9D + rz * lateral;
        // Damage is read at release time, so changes to attack damage during the wind-up take
        // effect.
        float damage = (float) caster.m_21133_(Attributes.f_22281_);

        var shard = new IceShardProjectileEntity(caster.m_9236_(), caster, damage);
        shard.m_6034_(spawnX, spawnY, spawnZ);
        // The direction is measured from the offset spawn point, not the caster's centre, so the
        // shard still heads at the target.
        double dx = target.m_20185_() - spawnX;
        double dy = target.m_20227_(0.5D) - spawnY; // mid-body center
        double dz = target.m_20189_() - spawnZ;
        shard.m_6686_(dx, dy, dz, SHARD_SPEED, PetBehaviorConfigLoader.getRangedAttackSpread());
        // The shard is added to the level only after its position and heading are set.
        caster.m_9236_().m_7967_(shard);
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

    @Override protected SoundEvent m_7515_() { return SoundEvents.f_144243_; }
    @Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_144205_; }
    @Override protected SoundEvent m_5592_() { return SoundEvents.f_144242_; }
    @Override public int m_8100_() { return 400; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Base idle/walk loop.
        controllers.add(new AnimationController<>(this, "base", 5, state -> state.setAndContinue(
                state.isMoving() ? WALK : IDLE)));
        // Action channel with the triggerable attack and support clips.
        controllers.add(new AnimationController<>(this, ACTION_CONTROLLER, 2, state -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay(ANIM_PREFIX + "attack"))
                .triggerableAnim("support", RawAnimation.begin().thenPlay(ANIM_PREFIX + "support")));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // ===========================
    // IPetEntity
    // ===========================

    @Override public Mob asMob() { return this; }

    @Override
    public String getPetCardId() {
        String stored = ownerData.getCardId();
        // Only null falls back to the default id. An empty stored string is returned as is.
        return stored != null ? stored : DEFAULT_CARD_ID;
    }

    @Override public void setPetCardId(String cardId) { ownerData.setCardId(cardId); }
    @Override public UUID getPetOwnerUUID() { return ownerData.getOwnerUUID(); }
    @Override public void setPetOwnerUUID(UUID ownerUUID) { ownerData.setOwnerUUID(ownerUUID); }
    @Override public Player getPetOwner() { return ownerData.resolveOwner(this); }
    @Override public PetAiMode getPetAiMode() { return ownerData.getAiMode(); }
    @Override public void setPetAiMode(PetAiMode mode) { ownerData.setAiMode(mode); }
    @Override public PetOwnerData getPetOwnerData() { return ownerData; }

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
