package com.calnotia.aylelrpgpets.entity.builtin;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.entity.PetOwnerData;
import com.calnotia.aylelrpgpets.entity.goal.PetFlyingMeleeAttackGoal;
import com.calnotia.aylelrpgpets.entity.goal.PetGoalInstaller;

import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

/**
 * A vanilla-looking phantom as a full pet: owner data, AI mode and card id
 * like every other pet, plus its own flight behaviour:
 *
 * <ul>
 *   <li>Follow: hovers in a circle above the owner at
 *       {@link #getFollowHoverHeight()}.</li>
 *   <li>Combat: a flying melee attack goal; successful hits play the
 *       phantom bite level event.</li>
 *   <li>The vanilla flight algorithm is replaced by {@link PhantomPetMoveControl}.</li>
 * </ul>
 */
public class PhantomPetEntity extends Phantom implements IPetEntity {

    public static final String DEFAULT_CARD_ID = "phantom";

    /** Preferred hover height above the followed entity. */
    public static final double HOVER_HEIGHT = 2.5D;

    /** Baseline flight speed multiplied by the pet's (modifiable) vanilla speed. */
    private static final double BASE_FLY_SPEED = 0.38D;

    /** Speed modifier used by the flying melee attack goal. */
    private static final double ATTACK_SPEED_MODIFIER = 1.2D;

    /** Attack interval passed to the flying melee attack goal. */
    private static final int FALLBACK_ATTACK_INTERVAL_TICKS = 20;

    private final PetOwnerData ownerData = new PetOwnerData();

    public PhantomPetEntity(EntityType<? extends Phantom> type, Level level) {
        // This must run before the move-control assignment below, so the replacement is the
        // control that stays.
        super(type, level);
        // replaces the vanilla phantom flight control
        this.f_21342_ = new PhantomPetMoveControl(this);
    }

    // A Mob's constructor calls registerGoals virtually, BEFORE our field
    // initialisers run (ownerData): don't use ownerData in here.
    @Override
    protected void m_8099_() {
        PetGoalInstaller.installSharedGoals(this);
        // The melee goal at priority 1 is checked ahead of hovering at 7. The hover goal also
        // refuses to start or continue while a target is set.
        this.f_21345_.m_25352_(1, new PetFlyingMeleeAttackGoal(this,
                ATTACK_SPEED_MODIFIER, FALLBACK_ATTACK_INTERVAL_TICKS));
        this.f_21345_.m_25352_(7, new PhantomHoverAroundOwnerGoal(this));
    }

    /** Flies; paths to an entity aim {@link #HOVER_HEIGHT} above it. */
    @Override
    protected PathNavigation m_6037_(Level level) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level) {
            @Override
            public Path m_6570_(Entity entity, int accuracy) {
                // Aims at the block holding the point HOVER_HEIGHT above the entity, so following
                // ends above it, not at its feet. An entity at y 64.0 gives block y 66.
                return m_7864_(BlockPos.m_274561_(entity.m_20185_(),
                        entity.m_20186_() + HOVER_HEIGHT, entity.m_20189_()), accuracy);
            }
        };
        navigation.m_26440_(false);
        navigation.m_7008_(true);
        navigation.m_26443_(true);
        return navigation;
    }

    // ---- IPetEntity ----------------------------------------------------------

    /** The phantom is used to flying at a distance. */
    @Override
    public double getFollowHoverHeight() {
        return HOVER_HEIGHT;
    }

    /** The flight speed scaled by the ratio of the current to the base MOVEMENT_SPEED. */
    double flySpeed(double modifier) {
        AttributeInstance speed = m_21051_(Attributes.f_22279_);
        double multiplier = 1.0D;
        // Guards a zero base value. In that case the multiplier stays 1.0 instead of dividing by
        // zero. Example: value 0.45 over base 0.3 gives 1.5, so modifier 1.2 yields 0.38 × 1.2 ×
        // 1.5 = 0.684.
        if (speed != null && speed.m_22115_() > 0.0) {
            multiplier = speed.m_22135_() / speed.m_22115_();
        }
        return BASE_FLY_SPEED * modifier * multiplier;
    }

    // ---- RPG behaviour -------------------------------------------------------

    @Override
    protected boolean m_21527_() {
        return false;
    }

    @Override
    public boolean m_21222_() {
        return false;
    }

    // ---- Strike aesthetics ---------------------------------------------------

    /** A successful hit plays the phantom bite level event unless the pet is silent. */
    @Override
    public boolean m_7327_(Entity target) {
        boolean hit = super.m_7327_(target);
        if (hit && !m_20067_()) {
            m_9236_().m_46796_(1039, m_20183_(), 0);
        }
        return hit;
    }

    // ---- Despawn -------------------------------------------------------------

    /** Never despawns - the way a summoned pet should behave. */
    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    /** Pets are kept on peaceful difficulty. */
    @Override
    protected boolean m_8028_() {
        return false;
    }

    // ---- IPetEntity ----------------------------------------------------------

    @Override
    public Mob asMob() {
        return this;
    }

    @Override
    public String getPetCardId() {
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

    // ---- NBT -----------------------------------------------------------------

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ownerData.save(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ownerData.load(tag);
    }

    // ======================================================================
    // Custom AI
    // ======================================================================

    /**
     * Replacement for the vanilla flight algorithm:
     * <ul>
     *   <li>Blends the velocity towards the direct vector to the waypoint,
     *       capped by the pet's flight speed.</li>
     *   <li>The body's pitch is turned gradually (-45..45 deg).</li>
     *   <li>The yaw turn is limited to {@link #MAX_TURN_DEGREES} per tick; a
     *       close target is faced instead of the movement direction.</li>
     * </ul>
     */
    static final class PhantomPetMoveControl extends MoveControl {

        /** Fraction of the velocity difference applied per tick. */
        private static final double STEER = 0.25D;

        private static final float MAX_TURN_DEGREES = 20.0F;

        /** Within this squared distance the phantom faces the target, not its movement direction. */
        private static final double FACE_TARGET_RANGE_SQR = 9.0D;

        private final PhantomPetEntity phantom;

        PhantomPetMoveControl(PhantomPetEntity phantom) {
            super(phantom);
            this.phantom = phantom;
        }

        @Override
        public void m_8126_() {
            // The operation is reset to WAIT below, so each MOVE_TO lasts one tick. When no new
            // wanted position arrives, this branch runs and the pitch returns toward 0 by up to 5
            // degrees per tick.
            if (f_24981_ != MoveControl.Operation.MOVE_TO) {
                // Not moving: level the pitch out and keep facing a close target.
                f_24974_.m_146926_(Mth.m_14121_(f_24974_.m_146909_(), 0.0F, 5.0F));
                faceCloseTarget();
                return;
            }
            f_24981_ = MoveControl.Operation.WAIT;

            double dx = f_24975_ - f_24974_.m_20185_();
            double dy = f_24976_ - f_24974_.m_20186_();
            double dz = f_24977_ - f_24974_.m_20189_();
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // This also guards the division by distance below. The operation is already WAIT, so
            // the phantom keeps its current velocity.
            if (distance < 1.0E-4D) {
                return;
            }

            // Never covers more than half the remaining distance in one tick.
            double speed = Math.min(phantom.flySpeed(f_24978_), distance * 0.5D);
            // k scales (dx, dy, dz) to length speed. Example: distance 0.4 caps a fly speed of
            // 0.456 at 0.2, giving k = 0.5.
            double k = speed / distance;
            // Each axis moves STEER of the way from the current to the desired velocity per tick.
            // A phantom at rest reaches 25% of the desired velocity in the first tick.
            Vec3 motion = f_24974_.m_20184_();
            f_24974_.m_20334_(
                    motion.f_82479_ + (dx * k - motion.f_82479_) * STEER,
                    motion.f_82480_ + (dy * k - motion.f_82480_) * STEER,
                    motion.f_82481_ + (dz * k - motion.f_82481_) * STEER);

            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // A close target takes over facing. Below 0.05 horizontal, the yaw from dz and dx
            // would swing wildly on near-vertical moves, so it is left unchanged.
            if (!faceCloseTarget() && horizontal > 0.05D) {
                // The desired yaw follows the actual movement.
                float yaw = (float) (Mth.m_14136_(dz, dx) * 57.29577951308232D) - 90.0F;
                f_24974_.m_146922_(Mth.m_14148_(f_24974_.m_146908_(), yaw, MAX_TURN_DEGREES));
                f_24974_.f_20883_ = f_24974_.m_146908_();
            }
            // The pitch comes from the climb over the horizontal distance. dy equal to horizontal
            // gives 45 degrees, already at the clamp. The turn is at most 10 degrees per tick.
            float pitch = (float) -(Mth.m_14136_(-dy, horizontal) * 57.29577951308232D);
            f_24974_.m_146926_(Mth.m_14121_(f_24974_.m_146909_(), Mth.m_14036_(pitch, -45.0F, 45.0F), 10.0F));
        }

        /** Faces a close target, no faster than MAX_TURN_DEGREES per tick; returns whether one was in range. */
        private boolean faceCloseTarget() {
            LivingEntity target = f_24974_.m_5448_();
            // A squared range of 9 means 3 blocks.
            if (target == null || f_24974_.m_20280_(target) > FACE_TARGET_RANGE_SQR) {
                return false;
            }
            double dx = target.m_20185_() - f_24974_.m_20185_();
            double dz = target.m_20189_() - f_24974_.m_20189_();
            // Returning true still counts as facing, so the caller skips the movement-based yaw.
            if (dx * dx + dz * dz < 1.0E-4D) {
                return true; // right on top of it: staying still is fine
            }
            float yaw = (float) (Mth.m_14136_(dz, dx) * 57.29577951308232D) - 90.0F;
            f_24974_.m_146922_(Mth.m_14148_(f_24974_.m_146908_(), yaw, MAX_TURN_DEGREES));
            f_24974_.f_20883_ = f_24974_.m_146908_();
            return true;
        }
    }

    /**
     * Hovering: circles the owner at roughly {@link #HOVER_HEIGHT} above them
     * while the pet has no target and is within range.
     */
    static final class PhantomHoverAroundOwnerGoal extends Goal {

        private static final double RADIUS = 1.6D;
        /**
         * Measured from the hover point HOVER_HEIGHT above the owner, not from the owner's feet.
         * 36 is 6 blocks squared.
         */
        private static final double MAX_DISTANCE_SQR = 6.0D * 6.0D;
        private static final double SPEED = 0.4D;
        /**
         * In radians per tick, so a full lap takes 2π / 0.04 ≈ 157 ticks.
         */
        private static final float ANGLE_STEP = 0.04F;

        private final PhantomPetEntity phantom;
        private Player owner;
        private float angle;

        PhantomHoverAroundOwnerGoal(PhantomPetEntity phantom) {
            this.phantom = phantom;
            m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // In combat the melee goal takes over the flight.
            if (phantom.m_5448_() != null || phantom.m_20159_() || phantom.m_21523_()) {
                return false;
            }
            // owner is stored only after every check passes, and stop clears it. So start and tick
            // can use it without a null check.
            Player candidate = phantom.getPetOwner();
            if (candidate == null || candidate.m_5833_()) {
                return false;
            }
            if (phantom.m_20275_(candidate.m_20185_(), candidate.m_20186_() + HOVER_HEIGHT,
                    candidate.m_20189_()) > MAX_DISTANCE_SQR) {
                return false;
            }
            owner = candidate;
            return true;
        }

        @Override
        public boolean m_8045_() {
            return owner != null
                    && !owner.m_213877_()
                    && phantom.m_5448_() == null
                    && phantom.m_20275_(owner.m_20185_(), owner.m_20186_() + HOVER_HEIGHT,
                    owner.m_20189_()) <= MAX_DISTANCE_SQR;
        }

        @Override
        public void m_8056_() {
            // Starts the orbit at the phantom's current bearing from the owner, so the first
            // waypoint is beside it rather than across the circle.
            angle = (float) Mth.m_14136_(phantom.m_20189_() - owner.m_20189_(), phantom.m_20185_() - owner.m_20185_());
        }

        @Override
        public void m_8041_() {
            owner = null;
        }

        @Override
        public boolean m_183429_() {
            // This must be true. The move control drops back to WAIT after each tick, so the
            // wanted position has to be set every tick.
            return true;
        }

        @Override
        public void m_8037_() {
            angle += ANGLE_STEP;
            // The sine of twice the angle bobs the height by ±0.25 blocks, two bobs per lap, on a
            // circle of RADIUS 1.6.
            phantom.m_21566_().m_6849_(
                    owner.m_20185_() + Mth.m_14089_(angle) * RADIUS,
                    owner.m_20186_() + HOVER_HEIGHT + Mth.m_14031_(angle * 2.0F) * 0.25F,
                    owner.m_20189_() + Mth.m_14031_(angle) * RADIUS,
                    SPEED);
        }
    }
}
