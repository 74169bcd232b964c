// Stand-in for Minecraft's AbstractSkeleton: a bow-shooting monster (melee when not holding a bow) that hunts players and flees wolves.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public abstract class AbstractSkeleton extends Monster implements RangedAttackMob {
    private final RangedBowAttackGoal<AbstractSkeleton> bowGoal = new RangedBowAttackGoal<>(this, 1.0D, 20, 15.0F);
    private final MeleeAttackGoal meleeGoal = new MeleeAttackGoal(this, 1.2D, false);

    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
        if (this.m_21205_().m_41619_()) {
            // The bow is handed out at construction here; Minecraft gives it when a skeleton
            // spawns.
            this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
        }
        this.m_32164_();
    }

    // createAttributes
    public static AttributeSupplier.Builder m_32166_() {
        return Monster.m_33035_().m_22268_(Attributes.f_22279_, 0.25D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(2, new FloatGoal(this));
        this.f_21345_.m_25352_(3, new AvoidEntityGoal<>(this, Wolf.class, 6.0F, 1.0D, 1.2D));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // reassessWeaponGoal: bow goal when holding a bow, melee goal otherwise
    public void m_32164_() {
        if (this.m_9236_() == null || this.m_9236_().m_5776_()) return;
        this.f_21345_.removeGoal(this.meleeGoal);
        this.f_21345_.removeGoal(this.bowGoal);
        // Only the main hand is checked and the bow goal keeps a 20-tick interval; Minecraft also
        // checks the off hand and uses 40 ticks below hard difficulty.
        if (this.m_21205_().m_41720_() instanceof BowItem) {
            this.f_21345_.m_25352_(4, this.bowGoal);
        } else {
            this.f_21345_.m_25352_(4, this.meleeGoal);
        }
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        super.m_8061_(slot, stack);
        if (slot == EquipmentSlot.MAINHAND && this.bowGoal != null) this.m_32164_();
    }

    // isShaking: the shiver shown while freezing; nothing freezes in the stand-in
    public boolean m_142548_() {
        return false;
    }

    // getArrow
    protected AbstractArrow m_7932_(ItemStack arrowStack, float velocityFactor) {
        // Both arguments are ignored here; Minecraft uses them for tipped-arrow effects and damage
        // bonuses.
        return new Arrow(this.m_9236_(), this);
    }

    @Override
    public void m_6504_(LivingEntity target, float velocityFactor) {
        AbstractArrow arrow = this.m_7932_(new ItemStack(Items.f_42412_), velocityFactor);
        double dx = target.m_20185_() - this.m_20185_();
        double dy = target.m_20227_(0.3333333333333333D) - arrow.m_20186_();
        double dz = target.m_20189_() - this.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // The spread is fixed at 6.0, unlike Minecraft's 14 minus four times the difficulty id.
        arrow.m_6686_(dx, dy + horizontal * 0.2D, dz, 1.6F, 6.0F);
        this.m_9236_().m_7967_(arrow);
    }
}
