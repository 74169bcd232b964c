// Stand-in for Minecraft's Drowned: a zombie that swims (water navigation while in water) and can throw tridents.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Drowned extends Zombie implements RangedAttackMob {
    // waterNavigation
    protected final WaterBoundPathNavigation f_32340_;
    // groundNavigation
    protected final GroundPathNavigation f_32341_;

    public Drowned(EntityType<? extends Drowned> type, Level level) {
        super(type, level);
        this.f_32340_ = new WaterBoundPathNavigation(this, level);
        this.f_32341_ = new GroundPathNavigation(this, level);
        this.f_21344_ = this.f_32341_;
    }

    // updateSwimming: water navigation while in water, ground navigation otherwise
    @Override
    public void m_5844_() {
        if (this.m_9236_().f_46443_) return;
        // Swims whenever it is in water; Minecraft also requires a reason to swim, such as a
        // target in the water.
        if (this.m_20069_()) {
            this.f_21344_ = this.f_32340_;
            this.m_20282_(true);
        } else {
            this.f_21344_ = this.f_32341_;
            this.m_20282_(false);
        }
    }

    @Override
    public void m_6504_(LivingEntity target, float velocityFactor) {
        ThrownTrident trident = new ThrownTrident(this.m_9236_(), this, new ItemStack(Items.f_42713_));
        double dx = target.m_20185_() - this.m_20185_();
        double dy = target.m_20227_(0.3333333333333333D) - trident.m_20186_();
        double dz = target.m_20189_() - this.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // The spread is fixed at 6.0, unlike Minecraft's 14 minus four times the difficulty id.
        trident.m_6686_(dx, dy + horizontal * 0.2D, dz, 1.6F, 6.0F);
        this.m_9236_().m_7967_(trident);
    }
}
