/*
 * Turns the stock drowned into an owned pet that throws tridents and swims only when it has a
 * reason to. petWantsToSwim is the single rule shared by three places: the per-tick navigator
 * switch, the travel override and the custom move control. So changing that check changes pathing,
 * physics and steering together. Owner, card id and AI mode live in one PetOwnerData, which is
 * written to and read from the entity's saved tag.
 */
package com.calnotia.aylelrpgpets.entity.builtin;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.config.PetBehaviorConfigLoader;
import com.calnotia.aylelrpgpets.entity.PetOwnerData;
import com.calnotia.aylelrpgpets.entity.goal.PetGoalInstaller;
import com.calnotia.aylelrpgpets.entity.goal.PetRangedThrowAttackGoal;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Drowned pet: a trident thrower.
 *
 * Extends the vanilla drowned, but uses the shared pet goals plus a ranged
 * trident throw goal. It only swims while in water and its target or owner is
 * in the water too; otherwise it walks with the ground navigation.
 */
public class DrownedPetEntity extends Drowned implements IPetEntity {

    /** Card id used when no card id is stored. */
    public static final String DEFAULT_CARD_ID = "drowned";

    /** Ticks between trident throws. */
    private static final int VANILLA_THROW_INTERVAL_TICKS = 40;

    /**
     * Passed to the ranged throw goal as its attack radius, alongside the 40-tick interval.
     */
    private static final float THROW_RADIUS = 10.0F;

    private final PetOwnerData ownerData = new PetOwnerData();

    public DrownedPetEntity(EntityType<? extends Drowned> type, Level level) {
        super(type, level);
        // Visible trident that never drops.
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42713_));
        // A drop chance of zero keeps the held trident from dropping.
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
        // The pet swims with its own move control.
        this.f_21342_ = new PetDrownedMoveControl(this);
        this.f_32341_.m_7008_(true);
    }

    @Override
    protected void m_8099_() {
        PetGoalInstaller.installSharedGoals(this);

        // Runs after the shared goals are installed so any FloatGoal they added is removed, and
        // before the replacement is added so the replacement survives the filter.
        this.f_21345_.m_262460_(goal -> goal instanceof FloatGoal);
        // Priority 0 keeps floating above the throw goal; the override stops it whenever m_6069_
        // is true, so it does not fight swimming steering.
        this.f_21345_.m_25352_(0, new FloatGoal(this) {
            @Override
            public boolean m_8036_() {
                // Float only while not already swimming.
                return !DrownedPetEntity.this.m_6069_() && super.m_8036_();
            }
        });
        this.f_21345_.m_25352_(1, new PetRangedThrowAttackGoal<>(
                this, 1.0D, VANILLA_THROW_INTERVAL_TICKS, THROW_RADIUS));
    }

    /** Whether the pet should swim toward its followed entity. */
    private boolean petWantsToSwim() {
        // Checks the pet's own water state first; a target or owner in water alone is not enough.
        if (!this.m_20069_()) {
            return false;
        }
        LivingEntity target = this.m_5448_();
        // A live target takes precedence, but if it is dry the owner's water state still decides.
        if (target != null && target.m_20069_()) {
            return true;
        }
        Player owner = this.getPetOwner();
        return owner != null && owner.m_20069_();
    }

    @Override
    public void m_5844_() {
        // Returns early when the level's f_46443_ flag is set, so the navigator switch runs on one
        // side only.
        if (this.m_9236_().f_46443_) {
            return;
        }
        // Swaps between the two stored navigators each tick and sets the m_20282_ flag to match,
        // so the pathing mode always agrees with petWantsToSwim.
        if (this.m_21515_() && this.petWantsToSwim()) {
            this.f_21344_ = this.f_32340_;
            this.m_20282_(true);
        } else {
            this.f_21344_ = this.f_32341_;
            this.m_20282_(false);
        }
    }

    @Override
    public void m_7023_(Vec3 movement) {
        // Swim physics: push 0.01 along the input, move, then damp velocity to 90 percent, so 0.5
        // with no input becomes 0.45 next tick.
        if (this.m_6109_() && this.petWantsToSwim()) {
            this.m_19920_(0.01F, movement);
            this.m_6478_(MoverType.SELF, this.m_20184_());
            this.m_20256_(this.m_20184_().m_82490_(0.9D));
        } else {
            super.m_7023_(movement);
        }
    }

    /**
     * Pet-only move control: while the pet wants to swim it steers toward the
     * move target and drifts up toward a higher target or owner; otherwise it
     * walks with a slight extra downward pull when airborne.
     */
    private static final class PetDrownedMoveControl extends MoveControl {
        private final DrownedPetEntity pet;

        PetDrownedMoveControl(DrownedPetEntity pet) {
            super(pet);
            this.pet = pet;
        }

        @Override
        public void m_8126_() {
            if (!pet.petWantsToSwim()) {
                // Adds a small extra downward pull each tick before the inherited walking logic
                // runs.
                if (!pet.m_20096_()) {
                    pet.m_20256_(pet.m_20184_().m_82520_(0.0D, -0.008D, 0.0D));
                }
                super.m_8126_();
                return;
            }
            // Prefers the attack target over the owner as the entity whose height it drifts
            // toward.
            LivingEntity followed = pet.m_5448_() != null ? pet.m_5448_() : pet.getPetOwner();
            if (followed != null && followed.m_20186_() > pet.m_20186_()) {
                // Rises 0.002 per tick while the followed entity is higher, even when no move is
                // pending.
                pet.m_20256_(pet.m_20184_().m_82520_(0.0D, 0.002D, 0.0D));
            }
            // With no pending move or a finished path the pet stops its own speed and goes no
            // further.
            if (f_24981_ != Operation.MOVE_TO || pet.m_21573_().m_26571_()) {
                pet.m_7910_(0.0F);
                return;
            }
            double dx = f_24975_ - pet.m_20185_();
            double dy = f_24976_ - pet.m_20186_();
            double dz = f_24977_ - pet.m_20189_();
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (distance > 0.0D) {
                // Only dy is normalised, so the horizontal push grows with distance while the
                // vertical push depends on direction alone.
                dy /= distance;
            }
            // Converts atan2 from radians to degrees and subtracts 90 for the entity yaw; the turn
            // is capped at 90 degrees per tick.
            float yaw = (float) (Mth.m_14136_(dz, dx) * 57.29577951308232D) - 90.0F;
            pet.m_146922_(m_24991_(pet.m_146908_(), yaw, 90.0F));
            pet.f_20883_ = pet.m_146908_();
            float wanted = (float) (f_24978_ * pet.m_21133_(Attributes.f_22279_));
            // Eases 12.5 percent of the way to the wanted speed each tick: from 0 toward 0.25
            // gives 0.03125.
            float speed = Mth.m_14179_(0.125F, pet.m_6113_(), wanted);
            pet.m_7910_(speed);
            // With speed 0.25 and dx of 4, the x push is 0.25 times 4 times 0.005, or 0.005.
            pet.m_20256_(pet.m_20184_().m_82520_(
                    speed * dx * 0.005D,
                    speed * dy * 0.1D,
                    speed * dz * 0.005D));
        }
    }

    @Override
    public void m_6504_(LivingEntity target, float velocityFactor) {
        ThrownTrident trident = new ThrownTrident(this.m_9236_(), this, new ItemStack(Items.f_42713_));
        double dx = target.m_20185_() - this.m_20185_();
        // Aims at one third of the target's height, measured from the trident's spawn height.
        double dy = target.m_20227_(0.3333333333333333D) - trident.m_20186_();
        double dz = target.m_20189_() - this.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Adds a fifth of the horizontal distance to dy to arc the throw; speed 1.6, with spread
        // from the behaviour config.
        trident.m_6686_(dx, dy + horizontal * 0.2D, dz, 1.6F, PetBehaviorConfigLoader.getRangedAttackSpread());
        // Pitch is 1 over a value in 0.8 to 1.2, giving about 0.83 to 1.25.
        this.m_5496_(SoundEvents.f_11821_, 1.0F, 1.0F / (this.m_217043_().m_188501_() * 0.4F + 0.8F));
        this.m_9236_().m_7967_(trident);
    }

    @Override
    protected boolean m_5884_() {
        return false;
    }

    @Override
    public boolean m_21222_() {
        return false;
    }

    @Override
    public boolean m_214076_(ServerLevel level, LivingEntity killed) {
        // Returns true without calling the inherited version, so its handling is skipped.
        return true;
    }

    // ── IPetEntity ───────────────────────────────────────────────────────────

    @Override
    public Mob asMob() {
        return this;
    }

    @Override
    public String getPetCardId() {
        String stored = ownerData.getCardId();
        // A null stored id falls back to "drowned"; any stored value, even empty, is returned
        // unchanged.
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

    // ── No-despawn ──────────────────────────────────────────────────────────

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) { return false; }

    /** Pets are kept on peaceful difficulty. */
    @Override
    protected boolean m_8028_() { return false; }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Vanilla data is written first, and owner data is added to the same tag; loading follows
        // the same order.
        super.m_7380_(tag);
        ownerData.save(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ownerData.load(tag);
    }
}
