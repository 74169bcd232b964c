package com.calnotia.aylelrpgpets.entity.wild;

import com.calnotia.aylelrpgpets.compat.leveling.LevelingWildCreatureCompat;
import com.calnotia.aylelrpgpets.entity.builtin.PilferingSpritePetEntity;
import com.calnotia.aylelrpgpets.entity.goal.TimedImpactMeleeAttackGoal;

import java.util.EnumSet;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A wild Pilfering Sprite, on the pet's own animations (idle, walk, run, winded, attack).
 *
 * <p>When a target comes near it flees, stops winded to catch its breath, then turns to fight.
 * Killed by a player, it drops the bells it stole.
 */
public class WildPilferingSpriteEntity extends Monster implements GeoEntity {

    /**
     * Key handed to the shared stolen-bell drop on a player kill, so this kind's drop stays apart
     * from other wild kinds'.
     */
    public static final String LOOT_KEY = "wild_pilfering_sprite";

    // ---- encounter pacing (ticks) ----
    public static final int FLEE_TICKS  = 100;   // getaway before it tires
    /**
     * At 20 ticks a second: flee 5 s, winded 3 s, fight 5 s. Each phase lasts exactly this many
     * ticks (see the countdown below).
     */
    public static final int WINDED_TICKS = 60;    // pause to catch its breath, then the strike
    public static final int FIGHT_TICKS = 100;   // committed attack window before calming or fleeing again

    /** A target counts as a threat this close. */
    private static final double NOTICE_RANGE = 12.0;
    /** Above a jog -- it really runs when it runs. */
    private static final double FLEE_SPEED = 1.6;

    /**
     * Phase values live in synced entity data, so the animation controller can read the same phase
     * the AI sets. Cycle: calm → flee → winded → fight → flee again or calm.
     */
    private static final int PHASE_CALM   = 0;
    private static final int PHASE_FLEE   = 1; // running away from its target
    private static final int PHASE_WINDED = 2; // paused to pant before coming back
    private static final int PHASE_FIGHT  = 3; // claws at its target

    private static final EntityDataAccessor<Integer> PHASE = SynchedEntityData.m_135353_(
            WildPilferingSpriteEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Checked once, when the class loads.
     */
    private static final boolean LEVELING_LOADED = ModList.get().isLoaded("aylelrpgleveling");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Countdown for the current phase. It is a plain field; only the phase itself is synced.
     */
    private int phaseTicks = 0;
    /** One-shot: roll the leveling boss-name tag once, after the first tick. */
    private boolean bossNameChecked = false;

    public WildPilferingSpriteEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 6;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(PHASE, PHASE_CALM);
    }

    private int phase() {
        return this.f_19804_.m_135370_(PHASE);
    }

    /**
     * Phase and countdown always change together, so no phase starts with a stale count.
     */
    private void setPhase(int phase, int ticks) {
        this.f_19804_.m_135381_(PHASE, phase);
        this.phaseTicks = ticks;
    }

    @Override
    protected void m_8099_() {
        // Lower numbers win. The flee goal (1) and the claw goal (2) never both run, because
        // mayClaw is false in the flee phase and the flee goal needs that phase.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Fleeing outranks clawing; the claw goal only runs inside its strike windows.
        this.f_21345_.m_25352_(1, new FleeWithLootGoal(this));
        this.f_21345_.m_25352_(2, new TimedImpactMeleeAttackGoal(
                this, 5, p -> ((WildPilferingSpriteEntity) p).triggerAnim("action", "attack"),
                PilferingSpritePetEntity::strikeClaws) {
            // It only claws inside its windows: the fight phase always, winded only once its
            // target is within reach. Otherwise it yields to the flee goal.
            @Override
            public boolean m_8036_() {
                // Checked on every start and every continue check, so a phase change in mid-swing
                // drops the claw goal at once.
                return mayClaw() && super.m_8036_();
            }

            @Override
            public boolean m_8045_() {
                return mayClaw() && super.m_8045_();
            }
        });
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.9));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        // Always-hostile ambush hunter: lock onto a player in range.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** The claw landing is armed in the strike window it commits to, by phase and by closeness. */
    private boolean mayClaw() {
        // In calm it never claws from here; a target in calm first starts the flee.
        int p = phase();
        if (p == PHASE_FIGHT) return true;                      // fighting: strike in any reach
        if (p == PHASE_WINDED) {                                // stopped to pant: only when close
            // No target means no winded strike. 4.0 is compared with a squared distance, like the
            // 144 below.
            LivingEntity t = this.m_5448_();
            return t != null && this.m_20280_(t) <= 4.0D;       // within 2 blocks
        }
        return false; // fleeing: keep the flee goal running instead
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();

        // Runs at most once per instance. The boss roll waits past the first tick and is never
        // retried.
        if (!bossNameChecked && this.f_19797_ > 1) {
            bossNameChecked = true;
            // LEVELING_LOADED is tested first, so LevelingWildCreatureCompat is never called when
            // that mod is absent. A name already set is left alone.
            if (LEVELING_LOADED && !this.m_8077_()
                    && LevelingWildCreatureCompat.isBoss(this)) {
                this.m_6593_(Component.m_237115_(
                        "entity.aylelrpgpets.wild_pilfering_sprite.boss"));
            }
        }

        LivingEntity target = this.m_5448_();
        // A dead target, or one past 12 blocks, counts as no target. This is only consulted in
        // calm and when a fight ends.
        boolean hasTarget = target != null && target.m_6084_()
                && this.m_20280_(target) <= 144.0D; // 12^2 -- forget targets that wander off

        int phase = phase();
        // Calm has no countdown. Only a live target in range starts the flee.
        if (phase == PHASE_CALM) {
            if (hasTarget) {
                setPhase(PHASE_FLEE, FLEE_TICKS);
            }
            return;
        }

        // The count is decremented before the test: set to 100, it returns early 99 times and
        // switches on the 100th tick. Flee, winded and fight always run their full length, even if
        // the target leaves.
        if (--phaseTicks > 0) {
            // While winded and the target is farther than 2 blocks, it stands still. Closer in,
            // the claw goal is left to move it.
            if (phase == PHASE_WINDED && !mayClaw()) this.m_21573_().m_26573_(); // hold and pant
            return;
        }

        switch (phase) {
            case PHASE_FLEE -> {
                // It pauses to pant before turning on you.
                this.m_21573_().m_26573_();
                setPhase(PHASE_WINDED, WINDED_TICKS);
            }
            case PHASE_WINDED -> setPhase(PHASE_FIGHT, FIGHT_TICKS); // breath caught -- come back
            // The end of the fight: a target still near starts another flee; otherwise it goes
            // calm with no countdown.
            default -> setPhase(hasTarget ? PHASE_FLEE : PHASE_CALM, hasTarget ? FLEE_TICKS : 0);
        }
    }

    /** Runs away from its target while in the flee phase. */
    private static final class FleeWithLootGoal extends Goal {
        private final WildPilferingSpriteEntity sprite;
        private int repathIn = 0;

        FleeWithLootGoal(WildPilferingSpriteEntity sprite) {
            this.sprite = sprite;
            // It claims MOVE, so the stroll goal (priority 5) cannot run while it flees.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            // Needs only a target, not one in range. The phase keeps it running for the whole flee
            // window.
            return sprite.phase() == PHASE_FLEE && sprite.m_5448_() != null;
        }

        @Override
        public boolean m_8045_() {
            return m_8036_();
        }

        @Override
        public void m_8056_() {
            // Starting at 0 makes the first tick pick a path at once.
            repathIn = 0;
        }

        @Override
        public void m_8037_() {
            if (--repathIn > 0) return;
            repathIn = 10; // re-aim every half second
            LivingEntity target = sprite.m_5448_();
            if (target == null) return;
            // A null result leaves the current path as it is until the next re-aim, 10 ticks
            // later.
            Vec3 away = DefaultRandomPos.m_148407_(sprite, 14, 6, target.m_20182_());
            if (away != null) {
                sprite.m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, FLEE_SPEED);
            }
        }

        @Override
        public void m_8041_() {
            // Clears the path when the flee phase ends, so it does not keep running into the
            // winded pause.
            sprite.m_21573_().m_26573_();
        }
    }

    @Override
    public boolean m_142079_() {
        return false;
    }

    /** Instead of a plain ambient sound, it counts its loot while calm (server side only). */
    @Override
    public void m_8032_() {
        // Only the server side plays it, and only while calm; in other phases it is silent here.
        if (!this.m_9236_().m_5776_() && phase() == PHASE_CALM) {
            PilferingSpritePetEntity.playCountingLoot(this, this);
        }
    }

    @Override
    public int m_8100_() {
        return 280;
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
        return 0.7F;
    }

    @Override
    public float m_6100_() {
        // The pitch spans 1.25 to 1.35.
        return 1.3F + (this.f_19796_.m_188501_() - 0.5F) * 0.1F; // high, bright little yelps
    }

    /** Slain by a player, the sprite drops the bells it stole, keyed to its own kind. */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {
        super.m_7472_(source, looting, hitByPlayer);
        // The base drops always happen; the bells come only with a player kill.
        if (hitByPlayer) {
            WildFrostImpEntity.dropStolenBells(this, LOOT_KEY);
        }
    }

    // ---- GeckoLib ----------------------------------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Same clips as the live pet, the run on the getaway.
        controllers.add(new AnimationController<>(this, "base", 5, state -> {
            // The winded clip wins even while it moves, so a close-range winded strike still shows
            // panting on the base layer.
            int phase = phase();
            if (phase == PHASE_WINDED) {
                return state.setAndContinue(PilferingSpritePetEntity.WINDED);
            }
            if (!state.isMoving()) {
                return state.setAndContinue(PilferingSpritePetEntity.IDLE);
            }
            // It runs only in the flee phase. Moving while fighting or calm uses the walk clip.
            return state.setAndContinue(phase == PHASE_FLEE
                    ? PilferingSpritePetEntity.RUN
                    : PilferingSpritePetEntity.WALK);
        }));
        // Action controller shared with the pet.
        controllers.add(PilferingSpritePetEntity.actionController(this));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
