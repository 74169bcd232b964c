/*
 * Defines a thrown shard with no gravity that carries its shooter's damage amount, spins through a
 * looping GeckoLib animation, and ends on impact or when its lifetime runs out. Each tick runs the
 * base projectile logic first. m_5790_ damages the entity it hits, and m_6532_ handles every hit:
 * it spawns the burst, plays the impact sound and discards the shard. The damage value is saved
 * and read back under the "IceShardDamage" tag key.
 */
package com.calnotia.aylelrpgpets.entity.projectile;

import com.calnotia.aylelrpgpets.entity.ModPetEntities;
import com.calnotia.aylelrpgpets.sound.ModPetSounds;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A thrown ice shard that spins through the air, damages the entity it hits
 * and bursts into particles on impact.
 */
public class IceShardProjectileEntity extends ThrowableProjectile implements GeoEntity {

    /** Despawn after 2 seconds if it hits nothing. */
    private static final int MAX_LIFE_TICKS = 40;

    /**
     * Looped rather than played once, so the spin repeats for as long as the shard flies.
     */
    private static final RawAnimation SPIN =
            RawAnimation.begin().thenLoop("animation.ice_shard.spin");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Only the shooter constructor sets this. A shard built through the type-only constructor
     * keeps 0 until m_7378_ reads a value from a tag.
     */
    private float damage;

    public IceShardProjectileEntity(EntityType<? extends IceShardProjectileEntity> type, Level level) {
        super(type, level);
    }

    public IceShardProjectileEntity(Level level, LivingEntity shooter, float damage) {
        super(ModPetEntities.ICE_SHARD.get(), shooter, level);
        this.damage = damage;
    }

    @Override
    protected void m_8097_() {
        // no synced data beyond what the base projectile provides
    }

    @Override
    protected float m_7139_() {
        return 0f; // no gravity — thrown flat like a bolt
    }

    @Override
    public void m_8119_() {
        // Calling the base logic first keeps movement and hit handling ahead of the trail and the
        // lifetime check.
        super.m_8119_();
        if (m_9236_().m_5776_()) {
            // continuous frosty trail flying behind the spinning shard
            m_9236_().m_7106_(ParticleTypes.f_175821_,
                    m_20185_(), m_20186_() + 0.1, m_20189_(),
                    0.0, 0.0, 0.0);
        } else if (f_19797_ > MAX_LIFE_TICKS) {
            // Only the branch where m_5776_ is false discards the shard. With MAX_LIFE_TICKS at
            // 40, this first happens when f_19797_ reaches 41.
            m_146870_();
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
        if (m_9236_().m_5776_()) return;

        Entity owner = m_19749_();
        Entity target = result.m_82443_();
        // The source combines the shard and its owner, and the amount is whatever the constructor
        // or the saved tag supplied, or 0 otherwise.
        target.m_6469_(m_269291_().m_269104_(this, owner), damage);
        // no discard here — the shard bursts on impact in m_6532_ below
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        // The burst, the sound and the discard all sit behind this return, so only the side where
        // m_5776_ is false runs them.
        if (m_9236_().m_5776_()) return;

        if (m_9236_() instanceof ServerLevel server) {
            // the shard bursts into ice where it lands: a snowflake puff plus
            // a handful of item particles
            server.m_8767_(ParticleTypes.f_175821_,
                    m_20185_(), m_20186_(), m_20189_(),
                    10, 0.15, 0.15, 0.15, 0.04);
            server.m_8767_(new ItemParticleOption(ParticleTypes.f_123752_,
                            new ItemStack(Items.f_41980_)),
                    m_20185_(), m_20186_(), m_20189_(),
                    8, 0.10, 0.10, 0.10, 0.08);
        }
        // Pitch varies per impact: a random value of 0.5 gives 0.95 + 0.5 × 0.10 = 1.0.
        m_5496_(ModPetSounds.ICE_SHARD_IMPACT.get(), 1.0F, 0.95F + f_19796_.m_188501_() * 0.10F);
        m_146870_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // This key must match the one read in m_7378_, or the damage comes back as a different
        // value after loading.
        tag.m_128350_("IceShardDamage", damage);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        damage = tag.m_128457_("IceShardDamage");
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "spin", 0,
                state -> state.setAndContinue(SPIN)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
