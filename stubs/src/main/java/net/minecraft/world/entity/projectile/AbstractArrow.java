// Stand-in for Minecraft's AbstractArrow: a shot projectile that damages the first living entity it hits by its speed, or sticks in a block.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    private static final int GROUND_LIFE_TICKS = 1200;
    private double baseDamage = 2.0D;
    protected boolean inGround;
    private int groundTicks;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, level);
        this.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_());
        this.m_5602_(shooter);
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    public double getBaseDamage() {
        return baseDamage;
    }

    public boolean isInGround() {
        return inGround;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_213877_()) return;
        if (inGround) {
            if (++groundTicks >= GROUND_LIFE_TICKS) this.m_146870_();
            return;
        }
        this.flyStep(0.05D, 0.99D);
    }

    // onHitEntity: damage grows with speed; the arrow is used up
    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        float damage = (float) Math.ceil(Math.max(0.0D, this.m_20184_().m_82553_() * baseDamage));
        Entity owner = this.m_19749_();
        target.m_6469_(this.m_269291_().m_269104_(this, owner == null ? this : owner), damage);
        // The arrow is removed after every entity hit, unlike Minecraft, where an arrow that fails
        // to hurt bounces back and piercing arrows pass through; crits and knockback are absent
        // too.
        this.m_146870_();
    }

    // onHitBlock: sticks where it hit
    @Override
    protected void m_8060_(BlockHitResult result) {
        Vec3 at = result.m_82450_();
        this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        this.m_20256_(Vec3.ZERO);
        this.inGround = true;
        this.groundTicks = 0;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128347_("damage", baseDamage);
        tag.m_128379_("inGround", inGround);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("damage")) baseDamage = tag.m_128459_("damage");
        inGround = tag.m_128471_("inGround");
    }
}
