// Stand-in for Minecraft's Phantom: a flying monster that hunts players and swoops straight at them to bite.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Phantom extends FlyingMob implements Enemy {

    public Phantom(EntityType<? extends Phantom> type, Level level) {
        super(type, level);
        this.f_21364_ = 5;
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        return new FlyingPathNavigation(this, level);
    }

    @Override
    protected void m_8099_() {
        // Minecraft's phantom alternates circling above with timed swoops under its own move
        // control; here a single goal steers straight in on every tick.
        this.f_21345_.m_25352_(1, new SwoopAttackGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true) {
            @Override
            protected AABB getTargetSearchArea(double range) {
                // Flying high above, it looks down as far as it looks around.
                return this.mob.m_20191_().m_82377_(range, range, range);
            }
        });
    }

    /** Flies straight at the target and bites it when close, then pulls up for a short while. */
    private static final class SwoopAttackGoal extends Goal {
        private static final double SPEED = 0.4D;
        private final Phantom phantom;
        private int cooldown;

        SwoopAttackGoal(Phantom phantom) {
            this.phantom = phantom;
            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = phantom.m_5448_();
            return target != null && target.m_6084_();
        }

        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8037_() {
            LivingEntity target = phantom.m_5448_();
            if (target == null) return;
            if (cooldown > 0) cooldown--;
            double aimY = cooldown > 0 ? target.m_20186_() + 4.0D : target.m_20186_() + target.m_20206_() * 0.5D;
            Vec3 toTarget = new Vec3(target.m_20185_() - phantom.m_20185_(), aimY - phantom.m_20186_(),
                    target.m_20189_() - phantom.m_20189_());
            double length = toTarget.m_82553_();
            if (length > 1.0E-4D) {
                Vec3 wanted = toTarget.m_82490_(Math.min(SPEED, length) / length);
                Vec3 motion = phantom.m_20184_();
                phantom.m_20256_(motion.m_82549_(wanted.m_82546_(motion).m_82490_(0.25D)));
            }
            phantom.m_21563_().m_24960_(target, 30.0F, 30.0F);
            // Bites on a distance test here; Minecraft bites when the phantom's box, widened by
            // 0.2, overlaps the target's box.
            if (cooldown <= 0 && phantom.m_20280_(target) <= 2.25D + target.m_20205_()) {
                phantom.m_7327_(target);
                cooldown = 40;
            }
        }
    }
}
