// Stand-in for Minecraft's Projectile: an owned entity that flies by its velocity each tick and hits the first block or entity in its way.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public abstract class Projectile extends Entity {
    private static final double LOWEST_Y = -128.0D;
    private UUID ownerUUID;
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    // setOwner
    public void m_5602_(Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.m_20148_();
    }

    // getOwner
    public Entity m_19749_() {
        if (cachedOwner != null && !cachedOwner.m_213877_()) return cachedOwner;
        if (ownerUUID != null && this.m_9236_() instanceof ServerLevel server) {
            cachedOwner = server.m_8791_(ownerUUID);
            return cachedOwner;
        }
        return null;
    }

    // shoot: sets the velocity toward a direction, with a random spread
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).normalize();
        double spread = 0.0075D * inaccuracy;
        Vec3 motion = dir.m_82520_(
                (this.f_19796_.m_188500_() * 2.0D - 1.0D) * spread,
                (this.f_19796_.m_188500_() * 2.0D - 1.0D) * spread,
                (this.f_19796_.m_188500_() * 2.0D - 1.0D) * spread).m_82490_(velocity);
        this.m_20256_(motion);
        faceMotion(motion);
    }

    protected void faceMotion(Vec3 motion) {
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        this.m_146922_((float) (Mth.m_14136_(motion.f_82479_, motion.f_82481_) * 57.29577951308232D));
        this.m_146926_((float) (Mth.m_14136_(motion.f_82480_, horizontal) * 57.29577951308232D));
    }

    // canHitEntity: living, alive, not spectating; never the shooter during its first ticks
    protected boolean m_5603_(Entity target) {
        if (target == this || !(target instanceof LivingEntity living) || !living.m_6084_() || target.m_5833_()) {
            return false;
        }
        Entity owner = this.m_19749_();
        return owner == null || target != owner || this.f_19797_ > 5;
    }

    // onHit: hands the hit to the entity or block handler
    protected void m_6532_(HitResult result) {
        if (result instanceof EntityHitResult entityHit) {
            this.m_5790_(entityHit);
        } else if (result instanceof BlockHitResult blockHit) {
            this.m_8060_(blockHit);
        }
    }

    // onHitEntity
    protected void m_5790_(EntityHitResult result) {
    }

    // onHitBlock
    protected void m_8060_(BlockHitResult result) {
    }

    /**
     * One flight step: find the first block or entity between here and here + velocity, post
     * ProjectileImpactEvent and act on its result, then move and apply drag and gravity.
     * Returns false when the flight ended (hit stopped it or it was removed).
     */
    protected boolean flyStep(double gravity, double drag) {
        Vec3 from = this.m_20182_();
        Vec3 motion = this.m_20184_();
        Vec3 to = from.m_82549_(motion);
        BlockHitResult blockHit = ProjectileUtil.findBlockHit(this.m_9236_(), from, to);
        Vec3 end = blockHit != null ? blockHit.m_82450_() : to;
        EntityHitResult entityHit = ProjectileUtil.findEntityHit(this.m_9236_(), this, from, end, this::m_5603_);
        HitResult hit = entityHit != null ? entityHit : blockHit;
        if (hit != null && !this.m_9236_().m_5776_()) {
            ProjectileImpactEvent event = new ProjectileImpactEvent(this, hit);
            MinecraftForge.EVENT_BUS.post(event);
            switch (event.getImpactResult()) {
                case SKIP_ENTITY -> {
                    if (hit == blockHit) this.m_6532_(hit);
                }
                case STOP_AT_CURRENT -> {
                    this.m_6532_(hit);
                    this.m_146870_();
                }
                case STOP_AT_CURRENT_NO_DAMAGE -> this.m_146870_();
                default -> this.m_6532_(hit);
            }
            if (this.m_213877_()) return false;
            if (hit == blockHit && this.stopsAtBlocks()) return false;
        }
        this.m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        Vec3 next = this.m_20184_().m_82490_(this.m_20069_() ? 0.8D : drag);
        this.m_20256_(next.m_82520_(0.0D, -gravity, 0.0D));
        faceMotion(next);
        if (this.m_20186_() < LOWEST_Y) {
            this.m_146870_();
            return false;
        }
        return true;
    }

    /** Whether a block hit ends the movement of this tick (arrows stick; others were removed by their hit code). */
    protected boolean stopsAtBlocks() {
        return true;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128403_("Owner")) {
            ownerUUID = tag.m_128342_("Owner");
            cachedOwner = null;
        }
    }
}
