// Stand-in for Minecraft's Wolf: a tameable melee animal that gets angry at whoever hurts it and halves non-player hits.
package net.minecraft.world.entity.animal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal {
    private int angerTime;

    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    // createAttributes
    public static AttributeSupplier.Builder m_30425_() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22276_, 8.0D)
                .m_22268_(Attributes.f_22281_, 2.0D);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new FloatGoal(this));
        // Minecraft's wolf also sits, leaps, follows and defends its owner; none of those goals
        // are added.
        this.f_21345_.m_25352_(5, new MeleeAttackGoal(this, 1.0D, true));
        this.f_21345_.m_25352_(8, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21345_.m_25352_(10, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(10, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(3, new HurtByTargetGoal(this));
    }

    // hurt: hits from mobs (not players, not arrows) are softened to (amount + 1) / 2
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike Minecraft's wolf, a sitting wolf is not made to stand up when hit.
        Entity attacker = source.m_7639_();
        if (attacker != null && !(attacker instanceof Player) && !(attacker instanceof AbstractArrow)) {
            amount = (amount + 1.0F) / 2.0F;
        }
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && attacker instanceof LivingEntity && !this.m_9236_().m_5776_()) {
            this.angerTime = 400 + this.m_217043_().m_188503_(380);
        }
        return hurt;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            this.m_21666_(serverLevel, true);
        }
    }

    // updatePersistentAnger: the anger runs down, and the target is dropped when it ends
    public void m_21666_(ServerLevel level, boolean updateAnger) {
        // Runs down even while chasing a player, where Minecraft's neutral-mob rule holds the
        // timer.
        if (!updateAnger || this.angerTime <= 0) return;
        LivingEntity target = this.m_5448_();
        if (target != null && !target.m_6084_()) {
            this.angerTime = 0;
        } else {
            this.angerTime--;
        }
        if (this.angerTime <= 0 && target != null) {
            this.m_6710_(null);
        }
    }

    // isAngry
    public boolean m_21660_() {
        return this.angerTime > 0;
    }
}
