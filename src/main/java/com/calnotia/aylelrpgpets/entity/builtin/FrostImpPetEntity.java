/*
 * Defines a small hostile-type mob that acts as a GeckoLib-animated pet, with owner, card id and
 * AI mode kept in one PetOwnerData object and written to and read from NBT alongside the entity's
 * own data. The goal setup adds a timed melee goal whose animation callback fires the "attack"
 * clip on the action controller and whose strike callback is strikeSwitches. The ambient-sound
 * hook calls playMischief, which triggers the "laugh" or "jingle" clip on that same controller.
 * Both the attack and the giggle depend on addImpControllers having registered these trigger
 * names, so the controller name and clip keys must stay in step across the three methods.
 */
package com.calnotia.aylelrpgpets.entity.builtin;

import com.calnotia.aylelrpgpets.api.entity.IPetEntity;
import com.calnotia.aylelrpgpets.api.entity.PetAiMode;
import com.calnotia.aylelrpgpets.entity.PetOwnerData;
import com.calnotia.aylelrpgpets.entity.goal.PetGoalInstaller;
import com.calnotia.aylelrpgpets.entity.goal.TimedImpactMeleeAttackGoal;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Frost imp: a small GeckoLib-animated pet. In combat it strikes with a timed
 * melee impact synced to its attack animation; as its ambient sound it plays
 * a random "giggle" (laugh or jingle animation with matching sounds).
 */
public class FrostImpPetEntity extends Monster implements IPetEntity, GeoEntity {

    public static final String DEFAULT_CARD_ID = "frost_imp";

    /** Collision box in blocks - compact, imp-sized. */
    public static final float WIDTH = 0.7F;
    public static final float HEIGHT = 1.25F;

    /** Attack-animation windup in ticks before the hit lands. */
    public static final int IMPACT_TICKS = 6;

    public static final String ACTION_CONTROLLER = "action";

    /**
     * Every clip key is built from this prefix, so with the default card id the idle loop is
     * looked up as "animation.frost_imp.idle"; renaming DEFAULT_CARD_ID renames every clip the
     * model file must supply.
     */
    public static final String ANIM_PREFIX = "animation." + DEFAULT_CARD_ID + ".";

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(ANIM_PREFIX + "idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop(ANIM_PREFIX + "walk");

    /**
     * Per-instance GeckoLib animation state, handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private final PetOwnerData ownerData = new PetOwnerData();

    public FrostImpPetEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 22.0D)
                .m_22268_(Attributes.f_22281_, 3.0D)
                .m_22268_(Attributes.f_22279_, 0.28D)
                .m_22268_(Attributes.f_22277_, 32.0D);
    }

    @Override
    protected void m_8099_() {
        // shared pet goals plus the animation-timed melee attack
        PetGoalInstaller.installSharedGoals(this);
        // The goal is added at priority 1 after the shared goals. The animation lambda casts back
        // to FrostImpPetEntity, so it is only valid while the goal is given this entity.
        this.f_21345_.m_25352_(1, new TimedImpactMeleeAttackGoal(this, IMPACT_TICKS,
                mob -> ((FrostImpPetEntity) mob).triggerAnim(ACTION_CONTROLLER, "attack"),
                FrostImpPetEntity::strikeSwitches));
    }

    /**
     * Strike: swings, deals mob-attack damage from the attack-damage attribute
     * and, on a hit, knocks the target back and plays the hit sound.
     */
    public static void strikeSwitches(Mob attacker, LivingEntity target) {
        attacker.m_6674_(InteractionHand.MAIN_HAND);
        // The attribute set to 3.0 in createAttributes is read at strike time, so modifiers on it
        // change the damage directly.
        float damage = (float) attacker.m_21133_(Attributes.f_22281_);
        boolean hit = target.m_6469_(attacker.m_269291_().m_269333_(attacker), damage);
        // A rejected hit ends here, with no knockback, no recorded last hurt and no sound.
        if (!hit) return;
        // Converts the yaw from degrees to radians (pi/180); for example, a yaw of 90 becomes
        // about 1.5708.
        float yaw = attacker.m_146908_() * 0.017453292F;
        // Knockback strength is 0.3, directed from trig of the attacker's facing angle, so the
        // push follows where the imp faces rather than the line between the two bodies.
        target.m_147240_(0.3, Mth.m_14031_(yaw), -Mth.m_14089_(yaw));
        attacker.m_21335_(target);
        // Volume 0.7. Pitch is 1.4 plus up to 0.2 from a random float, giving a range of 1.4 to
        // 1.6.
        attacker.m_5496_(SoundEvents.f_12317_, 0.7F,
                1.4F + attacker.m_217043_().m_188501_() * 0.2F);
    }

    /** The "giggle": a random jingle or laugh animation with matching sounds. */
    public static void playMischief(Mob imp, GeoEntity geo) {
        // One random boolean picks both the clip and the sound branch, so the animation and the
        // audio always match.
        boolean jingle = imp.m_217043_().m_188499_();
        geo.triggerAnim(ACTION_CONTROLLER, jingle ? "jingle" : "laugh");
        if (jingle) {
            // Two layered sounds: the first has a pitch from 1.6 up to 1.9, and the second has a
            // fixed volume of 0.4 and pitch of 1.4.
            imp.m_5496_(SoundEvents.f_12210_.m_203334_(), 0.6F, 1.6F + imp.m_217043_().m_188501_() * 0.3F);
            imp.m_5496_(SoundEvents.f_12211_.m_203334_(), 0.4F, 1.4F);
        } else {
            imp.m_5496_(SoundEvents.f_12499_, 0.7F, 0.8F);
        }
    }

    /**
     * Shared AnimatableManager wiring for imp-style entities: a base layer that
     * loops the movement-driven idle/walk clip plus a triggerable action layer,
     * so each attack or giggle plays exactly once.
     */
    public static <T extends Mob & GeoEntity> void addImpControllers(T imp,
                                                                     AnimatableManager.ControllerRegistrar controllers) {
        // Base layer with a 5-tick blend that switches between the looping walk and idle clips
        // each time the moving flag changes.
        controllers.add(new AnimationController<>(imp, "base", 5,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
        // The handler always returns STOP, so this layer stays silent until triggerAnim names one
        // of the three keys below, each of which plays once.
        controllers.add(new AnimationController<>(imp, ACTION_CONTROLLER, 2, state -> PlayState.STOP)
                .triggerableAnim("attack", RawAnimation.begin().thenPlay(ANIM_PREFIX + "attack"))
                .triggerableAnim("laugh", RawAnimation.begin().thenPlay(ANIM_PREFIX + "laugh"))
                .triggerableAnim("jingle", RawAnimation.begin().thenPlay(ANIM_PREFIX + "jingle")));
    }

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

    @Override
    public boolean m_142079_() {
        return false;
    }

    @Override
    public void m_8032_() {
        // the ambient sound is the giggle, played server-side only
        if (!m_9236_().m_5776_()) {
            // The same entity is passed as both the Mob that makes the sounds and the GeoEntity
            // that plays the clip.
            playMischief(this, this);
        }
    }

    @Override
    public int m_8100_() {
        return 320;
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12502_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12501_;
    }

    @Override
    protected float m_6121_() {
        return 0.8F;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        addImpControllers(this, controllers);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // ---- IPetEntity ----------------------------------------------------------

    @Override
    public net.minecraft.world.entity.Mob asMob() {
        return this;
    }

    @Override
    public String getPetCardId() {
        String stored = ownerData.getCardId();
        // A null stored id falls back to the built-in card id, so callers never get null here.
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
        // Owner data is written into the same tag after the superclass fields, and loading below
        // follows the same order.
        ownerData.save(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ownerData.load(tag);
    }
}
