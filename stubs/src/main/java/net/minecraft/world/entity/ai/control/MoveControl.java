// Stand-in for Minecraft's MoveControl: holds the wanted position and speed; each tick it turns
// the mob toward it and steps it there in a straight line (no pathfinding).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    public enum Operation {
        WAIT,
        MOVE_TO,
        STRAFE,
        JUMPING
    }

    protected final Mob f_24974_;
    protected double f_24975_;
    protected double f_24976_;
    protected double f_24977_;
    protected double f_24978_;
    protected Operation f_24981_ = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.f_24974_ = mob;
    }

    /** setWantedPosition: move there at speedModifier times the mob's movement speed. */
    public void m_6849_(double x, double y, double z, double speedModifier) {
        this.f_24975_ = x;
        this.f_24976_ = y;
        this.f_24977_ = z;
        this.f_24978_ = speedModifier;
        if (this.f_24981_ != Operation.JUMPING) {
            this.f_24981_ = Operation.MOVE_TO;
        }
    }

    /** tick: one straight step toward the wanted position, then wait for a new one. */
    public void m_8126_() {
        if (f_24981_ != Operation.MOVE_TO) {
            f_24974_.m_7910_(0.0F);
            return;
        }
        f_24981_ = Operation.WAIT;
        Mob mob = f_24974_;
        double dx = f_24975_ - mob.m_20185_();
        double dy = f_24976_ - mob.m_20186_();
        double dz = f_24977_ - mob.m_20189_();
        boolean flying = !mob.hasGravity();
        double dist = flying ? Math.sqrt(dx * dx + dy * dy + dz * dz) : Math.sqrt(dx * dx + dz * dz);
        if (dist < 1.0E-4) {
            mob.m_7910_(0.0F);
            return;
        }
        float yaw = (float) (Math.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        mob.m_146922_(m_24991_(mob.m_146908_(), yaw, 90.0F));
        mob.f_20883_ = mob.m_146908_();
        double speed = f_24978_ * mob.m_21133_(Attributes.f_22279_);
        mob.m_7910_((float) speed);
        double step = Math.min(speed, dist);
        double k = step / dist;
        Vec3 move = new Vec3(dx * k, flying ? dy * k : 0.0, dz * k);
        mob.m_6478_(MoverType.SELF, move);
    }

    /** rotlerp: turns from one angle toward another by at most maxStep degrees. */
    protected float m_24991_(float from, float to, float maxStep) {
        float diff = wrapDegrees(to - from);
        if (diff > maxStep) {
            diff = maxStep;
        }
        if (diff < -maxStep) {
            diff = -maxStep;
        }
        float result = from + diff;
        if (result < 0.0F) {
            result += 360.0F;
        } else if (result > 360.0F) {
            result -= 360.0F;
        }
        return result;
    }

    static float wrapDegrees(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) {
            d -= 360.0F;
        }
        if (d < -180.0F) {
            d += 360.0F;
        }
        return d;
    }
}
