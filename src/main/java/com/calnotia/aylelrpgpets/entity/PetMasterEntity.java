/*
 * Runs an NPC that opens a pet-care menu for players and plays timed, server-driven animations
 * with particle and sound effects. A click sends the menu's starting data in a fixed buffer order
 * and may start a welcome action. Static helpers find the NPC behind a player's open menu and
 * trigger fusion, soul or heal actions on it. A per-tick server step advances one action at a time
 * through keyframe ticks, scans for nearby hostile mobs to strike with a familiar or an arrow, and
 * otherwise summons idle familiars. Client-facing state travels through synced entity data, while
 * counters and the live target reference stay on the server.
 */
package com.calnotia.aylelrpgpets.entity;

import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgpets.api.style.PetTooltipStyle;
import com.calnotia.aylelrpgpets.compat.econ.PetEconomyPayer;
import com.calnotia.aylelrpgpets.compat.leveling.LevelingPetMasterNotorietyCompat;
import com.calnotia.aylelrpgpets.config.PetMasterConfigLoader;
import com.calnotia.aylelrpgpets.config.PetNamingConfigLoader;
import com.calnotia.aylelrpgpets.fusion.PetCardFusionManager;
import com.calnotia.aylelrpgpets.item.ModPetItems;
import com.calnotia.aylelrpgpets.item.PetCardItem;
import com.calnotia.aylelrpgpets.menu.PetCareListBuilder;
import com.calnotia.aylelrpgpets.menu.PetMasterMenu;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkHooks;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Only one action runs at a time: actionKind and actionTick describe it, and every kind handled in
 * tickAction ends through endAction once actionTick reaches that kind's duration.
 */
public class PetMasterEntity extends PathfinderMob implements GeoEntity {

    /** Familiar flattened from the configured type (byte for cheap sync). */
    public static final byte FAMILIAR_NONE = 0;
    /**
     * These codes are what pickFamiliar returns and what DATA_FAMILIAR carries; zero means no
     * familiar, and callers then skip starting the action.
     */
    public static final byte FAMILIAR_WOLF = 1;
    public static final byte FAMILIAR_ZOMBIE = 2;
    public static final byte FAMILIAR_SKELETON = 3;

    /** Card shown during the current action. */
    private static final EntityDataAccessor<ItemStack> DATA_ACTION_CARD =
            SynchedEntityData.m_135353_(PetMasterEntity.class, EntityDataSerializers.f_135033_);
    /** FX + verdict color: the handled card's rarity border in 0xRRGGBB. */
    private static final EntityDataAccessor<Integer> DATA_FX_COLOR =
            SynchedEntityData.m_135353_(PetMasterEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Which familiar the current defend or summon action shows; every startAction and endAction
     * resets it to FAMILIAR_NONE.
     */
    private static final EntityDataAccessor<Byte> DATA_FAMILIAR =
            SynchedEntityData.m_135353_(PetMasterEntity.class, EntityDataSerializers.f_135027_);
    /**
     * Network id of the mob a defend action targets, or -1 when there is none; only the start of a
     * grounded defend action sets a real id.
     */
    private static final EntityDataAccessor<Integer> DATA_DEFENSE_TARGET =
            SynchedEntityData.m_135353_(PetMasterEntity.class, EntityDataSerializers.f_135028_);
    /** Game time in ticks the current defend action started. */
    private static final EntityDataAccessor<Long> DATA_ACTION_TIME =
            SynchedEntityData.m_135353_(PetMasterEntity.class, EntityDataSerializers.f_244073_);

    /**
     * startAction triggers animations on a controller with this name, and registerControllers
     * creates it under the same name, so the two must match.
     */
    private static final String ACTION_CONTROLLER = "action";

    private static final RawAnimation IDLE =
            RawAnimation.begin().thenLoop("animation.pet_master.idle");

    /**
     * Trigger names registered on the action controller, each mapped to "animation.pet_master."
     * plus the name; every animation name passed to startAction must appear here.
     */
    private static final String[] ACTIONS = {
            "welcome",
            "heal",
            "summon",
            "defend",
            "arrow",
            "fusion_ok",
            "fusion_ko",
            "soul_ok",
            "soul_ko"
    };

    // Server-side special action state machine.
    private static final int KIND_NONE = 0;
    /**
     * The kind selects the branch in tickAction. KIND_NONE marks the NPC as free, which both the
     * defense scan and idle actions require, and only KIND_FUSION and KIND_SOUL keep the card
     * shown.
     */
    private static final int KIND_SUMMON = 1;
    private static final int KIND_DEFEND = 2;
    private static final int KIND_ARROW = 3;
    private static final int KIND_FUSION = 4;
    private static final int KIND_SOUL = 5;
    private static final int KIND_HEAL = 6;
    private static final int KIND_WELCOME = 7;

    // Action durations in ticks (server).
    private static final int WELCOME_TICKS = 44;
    /**
     * Each duration is both the actionTick at which tickAction calls endAction and the starting
     * value of busyTicks for that action.
     */
    private static final int HEAL_TICKS = 56;
    private static final int SUMMON_TICKS = 100;
    private static final int DEFEND_TICKS = 80;
    private static final int ARROW_TICKS = 80;
    private static final int FUSION_TICKS = 88;
    private static final int SOUL_TICKS = 100;

    // Keyframe timing (server ticks since action start) for hit/effect moments.
    private static final int SUMMON_IN_TICK = 16;
    /**
     * Keyframes are compared for equality with actionTick, which tickAction raises before the
     * comparison, so the first tick an action sees is 1; for example, the arrow leaves at tick 38
     * and lands three ticks later at 41.
     */
    private static final int SUMMON_OUT_TICK = 82;
    public static final int DEFEND_APPEAR_TICK = 21;
    public static final int DEFEND_LEAP_START = 30;
    public static final int DEFEND_LEAP_END = 45;
    public static final int DEFEND_VANISH_TICK = 64;
    private static final int ARROW_RELEASE_TICK = 38;
    private static final int ARROW_HIT_TICK = 41;
    private static final int FUSION_VERDICT_TICK = 56;
    private static final int SOUL_VERDICT_TICK = 62;
    private static final int HEAL_PULSE_TICK = 16;

    /** Local point (blocks ahead) where a defending familiar materializes. */
    public static final double DEFEND_START_FORWARD = 0.75;
    /**
     * tickDefendAction passes DEFEND_START_RIGHT as the right offset of the familiar's appearance
     * smoke.
     */
    public static final double DEFEND_START_RIGHT = 0.375;

    /**
     * Fallback FX color used for non-card stacks and before any card action sets a color.
     */
    private static final int DEFAULT_FX_COLOR = 0xB45CFF;

    /** Boss mobs are never picked as prey (non-configurable). */
    private static final Set<String> BOSS_IDS = Set.of(
            "minecraft:ender_dragon",
            "minecraft:wither",
            "minecraft:warden"
    );
    /**
     * Entity types registered under these namespaces are never chosen as prey, even when they
     * count as monsters.
     */
    private static final Set<String> COMPANION_NAMESPACES = Set.of(
            "aylelrpgpets",
            "aylelrpgspells"
    );

    /**
     * GeckoLib state holder, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Holds either a translation key starting with "npc." or a literal name; setNpcName and the
     * menu title both branch on that prefix.
     */
    private String npcName = "npc.aylelrpgpets.pet_master.default_name";
    /**
     * Set through setOwner. Only a matching player can dismiss the NPC as owner, and a null owner
     * leaves the permission check as the only route.
     */
    private UUID ownerUUID = null;
    private String ownerName = "";

    // Server-side action scheduling.
    private int busyTicks = 0;
    /**
     * Ticks until the next defense scan. It starts at 40, so the first scan waits that long after
     * creation or load, and it is then reloaded from config.
     */
    private int scanCooldown = 40;
    /**
     * Ticks until the next idle-action attempt. Every attempt rerolls it between the configured
     * minimum and maximum, whether or not an action starts.
     */
    private int idleCooldown = 200;
    private int actionKind = KIND_NONE;
    /**
     * Ticks elapsed in the running action, counted from 1 on its first processed tick; it is reset
     * by startAction and endAction.
     */
    private int actionTick = 0;
    /** Success/fail verdict for the fusion/soul replication (decided server-side). */
    private boolean actionSuccess = false;
    /** Live reference to the current defense target (server side). */
    private LivingEntity defenseTarget = null;
    /** Client-side position of the defense target. */
    public Vec3 clientDefenseTargetPos = null;

    /**
     * Progressive greeting, gated by the player's Pet Master notoriety level.
     * Levels between two consecutive greeting tiers, and the highest greeting.
     */
    public static final int GREETING_MILESTONE_STEP = 5;
    /**
     * Milestones come in steps of 5 up to 30, which gives six tiers: 5, 10, 15, 20, 25 and 30.
     */
    public static final int GREETING_MILESTONE_MAX = 30;
    /** Highest greeting milestone already shown to this player (persists). */
    private static final String GREETING_SEEN_KEY = "CalnotiaRPGPetsValerasGreetingMilestone";

    /**
     * The default translation-key name is applied the same way setNpcName applies one; a saved
     * name replaces it during load.
     */
    public PetMasterEntity(EntityType<? extends PetMasterEntity> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.m_20340_(true);
        this.m_6593_(Component.m_237115_(npcName));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.0D);
    }

    /**
     * Registers the synced values with their idle defaults: an empty card, the fallback color, no
     * familiar, target id -1 and time 0. endAction restores these defaults except the color and
     * the time.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_ACTION_CARD, ItemStack.f_41583_);
        this.f_19804_.m_135372_(DATA_FX_COLOR, DEFAULT_FX_COLOR);
        this.f_19804_.m_135372_(DATA_FAMILIAR, FAMILIAR_NONE);
        this.f_19804_.m_135372_(DATA_DEFENSE_TARGET, -1);
        this.f_19804_.m_135372_(DATA_ACTION_TIME, 0L);
    }

    /**
     * These accessors read synced data, so they return the server's latest values on either side.
     */
    public ItemStack getActionCard() {
        return this.f_19804_.m_135370_(DATA_ACTION_CARD);
    }

    public int getFxColor() {
        return this.f_19804_.m_135370_(DATA_FX_COLOR);
    }

    public byte getFamiliar() {
        return this.f_19804_.m_135370_(DATA_FAMILIAR);
    }

    public int getDefenseTargetId() {
        return this.f_19804_.m_135370_(DATA_DEFENSE_TARGET);
    }

    /**
     * Game time at which a defend action began; nothing else writes it, and it keeps its last
     * value after the action ends.
     */
    public long getActionGameTime() {
        return this.f_19804_.m_135370_(DATA_ACTION_TIME);
    }

    /**
     * Only look goals are registered: the NPC watches players within 8 blocks or looks around, and
     * no movement goal is added.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(2, new RandomLookAroundGoal(this));
    }

    /**
     * Handles a player's click. Sneaking dismisses the NPC for its owner or a permitted player.
     * Otherwise a server player gets the menu and, if the NPC is free, a welcome action.
     */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // The client side only reports success, so every state change happens once, on the server.
        if (this.m_9236_().f_46443_) {
            return InteractionResult.SUCCESS;
        }

        if (player.m_6144_()) {
            // A null owner never matches, so an ownerless NPC can be removed only by players who
            // pass the level-2 permission check.
            boolean isOwner = ownerUUID != null && ownerUUID.equals(player.m_20148_());
            boolean isAdmin = player instanceof ServerPlayer sp && sp.m_20310_(2);
            if (isOwner || isAdmin) {
                // Creative players dismiss the Pet Master without getting the item back.
                if (!player.m_7500_()) {
                    ItemStack item = new ItemStack(ModPetItems.PET_MASTER.get());
                    // If adding the item to the inventory fails, the item is dropped for the
                    // player instead.
                    if (!player.m_150109_().m_36054_(item)) {
                        player.m_36176_(item, false);
                    }
                }
                this.m_146870_();
                return InteractionResult.CONSUME;
            }
            // A sneaking player who is neither owner nor permitted gets CONSUME with no effect, so
            // a sneak click never opens the menu.
            return InteractionResult.CONSUME;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // Translation keys are resolved to text here because the name goes into the buffer as
            // a plain string of at most 64 characters.
            String name = this.npcName.startsWith("npc.")
                    ? Component.m_237115_(this.npcName).getString()
                    : this.npcName;
            // The care list, currency key and rename cost are computed once and captured by both
            // the menu factory and the buffer writer, so the server and client menus start from
            // the same values.
            List<PetMasterMenu.CareEntry> careEntries = PetCareListBuilder.build(serverPlayer);
            String currencyKey = PetEconomyPayer.getCurrencyKey();
            long renameCost = PetNamingConfigLoader.getRenameCost();
            // Compute the greeting and mark this tier seen on the click.
            int[] greeting = pickGreeting(serverPlayer);
            // pickGreeting has already written to the player's persistent data before the screen
            // opens, so each click unlocks at most one tier, even if the player reached several.
            NetworkHooks.openScreen(serverPlayer,
                    new SimpleMenuProvider(
                            (containerId, playerInventory, p) -> new PetMasterMenu(containerId,
                                    playerInventory, name, this.m_20183_(),
                                    this.m_20148_(), careEntries, currencyKey, renameCost),
                            Component.m_237113_(name)),
                    buf -> {
                        // The buffer layout is positional: name, block position, NPC UUID,
                        // currency key, care entry count and entries, rename cost, failure table,
                        // then the two greeting values. The reading side must consume them in this
                        // order.
                        buf.m_130072_(name, 64);
                        buf.m_130064_(this.m_20183_());
                        buf.m_130077_(this.m_20148_());
                        buf.m_130072_(currencyKey, 128);
                        buf.writeInt(careEntries.size());
                        for (PetMasterMenu.CareEntry entry : careEntries) {
                            entry.write(buf);
                        }
                        buf.writeLong(renameCost);
                        // Fusion failure chances, read live from the fusion manager.
                        Map<String, float[]> failureTable = PetCardFusionManager.getFailureTable();
                        // Each table entry writes its key followed by its floats with no per-entry
                        // count, so the reader has to know how many chances each key carries.
                        buf.writeInt(failureTable.size());
                        for (Map.Entry<String, float[]> entry : failureTable.entrySet()) {
                            buf.m_130072_(entry.getKey(), 64);
                            for (float chance : entry.getValue()) {
                                buf.writeFloat(chance);
                            }
                        }
                        // The greeting pair is sent as two variable-length ints: {0, 0} without
                        // Leveling, {0, seen} when nothing new was unlocked, or {next, next} after
                        // an unlock.
                        buf.m_130130_(greeting[0]);
                        buf.m_130130_(greeting[1]);
                    });
            // Sync the player's notoriety with the leveling mod.
            if (isLevelingLoaded()) {
                LevelingPetMasterNotorietyCompat.sync(serverPlayer);
            }
            // Welcome animation on opening the menu, unless another action runs.
            if (this.actionKind == KIND_NONE) {
                startAction(KIND_WELCOME, "welcome", WELCOME_TICKS);
            }
            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }

    /**
     * Finds the Pet Master entity backing this player's currently open menu,
     * or null if no menu is open or the NPC has despawned.
     */
    public static PetMasterEntity findFor(ServerPlayer player) {
        // The menu stores the NPC's UUID, so the lookup goes through the player's level; an NPC in
        // another level, or one already removed, yields null.
        if (player.f_36096_ instanceof PetMasterMenu menu) {
            Entity entity = player.m_284548_().m_8791_(menu.getNpcUuid());
            return entity instanceof PetMasterEntity pet ? pet : null;
        }
        return null;
    }

    /** Plays the fusion animation + FX for the given verdict. */
    public static void playFusionFor(ServerPlayer player, ItemStack card, boolean success) {
        // Does nothing when the player has no Pet Master menu open. Otherwise the verdict picks
        // both the ok or ko animation and the particle branch at FUSION_VERDICT_TICK.
        PetMasterEntity master = findFor(player);
        if (master == null) return;
        master.playCardAction(KIND_FUSION, success ? "fusion_ok" : "fusion_ko",
                FUSION_TICKS, card, success);
    }

    /** Plays the soul transfer animation + FX for the given verdict. */
    public static void playSoulFor(ServerPlayer player, ItemStack card, boolean success) {
        // Same flow as playFusionFor; the verdict is read back at SOUL_VERDICT_TICK.
        PetMasterEntity master = findFor(player);
        if (master == null) return;
        master.playCardAction(KIND_SOUL, success ? "soul_ok" : "soul_ko",
                SOUL_TICKS, card, success);
    }

    /**
     * Progressive greeting: when the player's notoriety tier (level / 5,
     * floored, capped) is above the last greeted milestone, advances the
     * seen milestone by one step and returns it as the {@code [from, to]} pair.
     *
     * @return {@code [from, to]} greeting milestones, {@code {0, 0}} when
     *     Leveling is absent, or {@code {0, seen}} when nothing new was unlocked.
     */
    private static int[] pickGreeting(ServerPlayer player) {
        // Worked example: level 17 gives reached 15. With seen at 5, the stored value becomes 10
        // and {10, 10} is returned, leaving tier 15 for the next click. Level 42 is capped to 30,
        // and level 4 gives reached 0, which never exceeds seen.
        if (!isLevelingLoaded()) {
            return new int[]{0, 0};
        }
        int level = LevelingPetMasterNotorietyCompat.getLevel(player);
        int reached = Math.min(GREETING_MILESTONE_MAX,
                (level / GREETING_MILESTONE_STEP) * GREETING_MILESTONE_STEP);
        CompoundTag data = player.getPersistentData();
        // The seen milestone lives under the player's persisted sub-tag. Writing the sub-tag back
        // into the root keeps a freshly created one attached.
        CompoundTag persisted = data.m_128469_(Player.PERSISTED_NBT_TAG);
        int seen = persisted.m_128451_(GREETING_SEEN_KEY);
        if (reached <= seen) {
            return new int[]{0, seen};
        }
        int next = seen + GREETING_MILESTONE_STEP;
        persisted.m_128405_(GREETING_SEEN_KEY, next);
        data.m_128365_(Player.PERSISTED_NBT_TAG, persisted);
        return new int[]{next, next};
    }

    private static boolean isLevelingLoaded() {
        return ModList.get().isLoaded("aylelrpgleveling");
    }

    /** Awards Pet Master notoriety points when the leveling mod is loaded. */
    public static void rewardNotoriety(ServerPlayer player, long points) {
        // Zero or negative points are ignored, as is every award when the leveling mod is absent.
        if (points <= 0L || !isLevelingLoaded()) {
            return;
        }
        LevelingPetMasterNotorietyCompat.award(player, points);
    }

    /** Plays the heal animation with its particle pulse. */
    public static void playHealFor(ServerPlayer player) {
        PetMasterEntity master = findFor(player);
        if (master != null) {
            master.startAction(KIND_HEAL, "heal", HEAL_TICKS);
        }
    }

    /**
     * The card and color are set before startAction, which keeps the card only for fusion and soul
     * kinds. The verdict stored here is read at the verdict keyframe. Any running action, a
     * defense included, is replaced.
     */
    private void playCardAction(int kind, String anim, int ticks, ItemStack card, boolean success) {
        this.f_19804_.m_135381_(DATA_ACTION_CARD, card.m_255036_(1));
        this.f_19804_.m_135381_(DATA_FX_COLOR, rarityColor(card));
        this.actionSuccess = success;
        startAction(kind, anim, ticks);
        playNpcSound(SoundEvents.f_11887_, 0.8F, 1.0F);
    }

    private static int rarityColor(ItemStack card) {
        if (card.m_41720_() instanceof PetCardItem cardItem) {
            // The mask drops the alpha byte, so the synced value is plain 0xRRGGBB, as rarityDust
            // expects.
            return PetTooltipStyle.getBorderColor(cardItem.getRarity()) & 0xFFFFFF;
        }
        return DEFAULT_FX_COLOR;
    }

    /**
     * Replaces whatever action is running: the counters restart, busyTicks takes the full
     * duration, and the target and familiar are cleared. Callers that need a familiar or target
     * must set it after this call.
     */
    private void startAction(int kind, String anim, int ticks) {
        if (this.m_9236_().m_5776_()) return;
        this.actionKind = kind;
        this.actionTick = 0;
        this.busyTicks = ticks;
        this.defenseTarget = null;
        this.f_19804_.m_135381_(DATA_DEFENSE_TARGET, -1);
        this.f_19804_.m_135381_(DATA_FAMILIAR, FAMILIAR_NONE);
        // Fusion and soul keep the card that playCardAction placed just before; every other kind
        // clears it.
        if (kind != KIND_FUSION && kind != KIND_SOUL) {
            this.f_19804_.m_135381_(DATA_ACTION_CARD, ItemStack.f_41583_);
        }
        triggerAnim(ACTION_CONTROLLER, anim);
    }

    /**
     * Leaves busyTicks alone. For an action that runs its full length, busyTicks reaches zero on
     * this same tick anyway. DATA_FX_COLOR keeps the last card's color.
     */
    private void endAction() {
        this.actionKind = KIND_NONE;
        this.actionTick = 0;
        this.defenseTarget = null;
        this.f_19804_.m_135381_(DATA_ACTION_CARD, ItemStack.f_41583_);
        this.f_19804_.m_135381_(DATA_FAMILIAR, FAMILIAR_NONE);
        this.f_19804_.m_135381_(DATA_DEFENSE_TARGET, -1);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        if (!(this.m_9236_() instanceof ServerLevel server)) return;

        if (this.busyTicks > 0) {
            this.busyTicks--;
        }

        tickAction(server);
        tickDefense(server);
        tickIdleActions(server);
    }

    /** Advances the in-progress special action: keyframe effects + timeout. */
    private void tickAction(ServerLevel server) {
        // Nothing runs while idle. actionTick rises before the switch, so every keyframe is
        // compared against a count that starts at 1.
        if (this.actionKind == KIND_NONE) return;
        this.actionTick++;
        switch (this.actionKind) {
            case KIND_SUMMON -> {
                // The summoned familiar's smoke appears at orbit angle -0.9 at tick 16 and at
                // angle 2.4 at tick 82; summonPoint turns these angles into offsets.
                if (this.actionTick == SUMMON_IN_TICK) {
                    smokeAt(server, summonPoint(-0.9));
                }
                if (this.actionTick == SUMMON_OUT_TICK) {
                    smokeAt(server, summonPoint(2.4));
                }
                if (this.actionTick >= SUMMON_TICKS) {
                    endAction();
                }
            }
            case KIND_DEFEND -> tickDefendAction(server);
            case KIND_ARROW -> tickArrowAction(server);
            case KIND_FUSION -> {
                if (this.actionTick == FUSION_VERDICT_TICK) {
                    // Verdict point: one block ahead and 1.35 up. Success bursts rarity-colored
                    // dust with two sounds; failure shows other particles and a lower-pitched
                    // sound.
                    Vec3 p = localPoint(0.0, 1.0, 1.35);
                    if (this.actionSuccess) {
                        server.m_8767_(rarityDust(), p.f_82479_, p.f_82480_, p.f_82481_, 40, 0.35, 0.35, 0.35, 0.05);
                        server.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_, 16, 0.2, 0.2, 0.2, 0.08);
                        playNpcSound(SoundEvents.f_144243_, 1.2F, 1.0F);
                        playNpcSound(SoundEvents.f_12275_, 0.5F, 1.2F);
                    } else {
                        server.m_8767_(ParticleTypes.f_123755_, p.f_82479_, p.f_82480_, p.f_82481_, 14, 0.25, 0.25, 0.25, 0.02);
                        server.m_8767_(ParticleTypes.f_175834_, p.f_82479_, p.f_82480_, p.f_82481_, 8, 0.2, 0.2, 0.2, 0.03);
                        playNpcSound(SoundEvents.f_11937_, 0.9F, 0.8F);
                    }
                }
                if (this.actionTick >= FUSION_TICKS) {
                    endAction();
                }
            }
            case KIND_SOUL -> {
                if (this.actionTick == SOUL_VERDICT_TICK) {
                    // Success gives a small, tight puff of 12 dust particles; failure scatters 30
                    // wider ones plus extra particles.
                    Vec3 p = localPoint(-0.2, 0.9, 1.45);
                    if (this.actionSuccess) {
                        server.m_8767_(rarityDust(), p.f_82479_, p.f_82480_, p.f_82481_, 12, 0.1, 0.15, 0.1, 0.01);
                        playNpcSound(SoundEvents.f_11772_, 0.8F, 1.3F);
                    } else {
                        server.m_8767_(rarityDust(), p.f_82479_, p.f_82480_, p.f_82481_, 30, 0.3, 0.3, 0.3, 0.05);
                        server.m_8767_(ParticleTypes.f_123759_, p.f_82479_, p.f_82480_, p.f_82481_, 10, 0.2, 0.2, 0.2, 0.02);
                        playNpcSound(SoundEvents.f_11983_, 1.0F, 1.0F);
                    }
                }
                if (this.actionTick >= SOUL_TICKS) {
                    endAction();
                }
            }
            case KIND_HEAL -> {
                // A single pulse 0.9 blocks ahead of the NPC and 1.15 up.
                if (this.actionTick == HEAL_PULSE_TICK) {
                    Vec3 p = localPoint(0.0, 0.9, 1.15);
                    server.m_8767_(ParticleTypes.f_123771_, p.f_82479_, p.f_82480_, p.f_82481_, 14, 0.25, 0.25, 0.25, 0.02);
                    playNpcSound(SoundEvents.f_144243_, 1.0F, 0.8F);
                }
                if (this.actionTick >= HEAL_TICKS) {
                    endAction();
                }
            }
            // The default branch serves KIND_WELCOME and ends it after WELCOME_TICKS.
            default -> {
                if (this.actionTick >= WELCOME_TICKS) {
                    endAction();
                }
            }
        }
    }

    /** Defend action: familiar appears beside the master, leaps, hits, vanishes. */
    private void tickDefendAction(ServerLevel server) {
        // The appearance smoke fires even when the target is gone. The leap sound and the hit each
        // require isTargetValid at their own keyframe, so a mob that died or moved off between
        // ticks 21 and 45 is not hit.
        if (this.actionTick == DEFEND_APPEAR_TICK) {
            smokeAt(server, localPoint(DEFEND_START_RIGHT, 0.75, 0.2));
            playNpcSound(SoundEvents.f_11862_, 0.7F, 1.2F);
        }
        if (this.actionTick == DEFEND_LEAP_START && isTargetValid()) {
            playNpcSound(getFamiliar() == FAMILIAR_WOLF
                    ? SoundEvents.f_12619_ : SoundEvents.f_12598_,
                    1.0F, 1.0F);
        }
        if (this.actionTick == DEFEND_LEAP_END && isTargetValid()) {
            LivingEntity target = this.defenseTarget;
            Vec3 c = target.m_20191_().m_82399_();
            server.m_8767_(ParticleTypes.f_123766_, c.f_82479_, c.f_82480_, c.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            this.m_9236_().m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_12316_,
                    SoundSource.NEUTRAL, 1.0F, 0.9F);
            // The hit lands 15 ticks after the leap sound, the span from DEFEND_LEAP_START to
            // DEFEND_LEAP_END.
            executeHostile(target);
        }
        if (this.actionTick == DEFEND_VANISH_TICK) {
            // A still-referenced target, even a dead one, places the vanish smoke at its position;
            // without one the smoke appears at the NPC. With smokeAt's own lift, the smoke ends up
            // 0.6 above.
            Vec3 at = this.defenseTarget != null ? this.defenseTarget.m_20182_() : this.m_20182_();
            smokeAt(server, at.m_82520_(0.0, 0.3, 0.0));
        }
        if (this.actionTick >= DEFEND_TICKS) {
            endAction();
        }
    }

    /** Arrow action: trail the shaft toward the mob, fire, hit. */
    private void tickArrowAction(ServerLevel server) {
        if (this.actionTick == ARROW_RELEASE_TICK && isTargetValid()) {
            // Facing is refreshed before the release point is computed, because localPoint uses
            // the body rotation that faceTowards sets.
            faceTowards(this.defenseTarget);
            playNpcSound(SoundEvents.f_11687_, 1.0F, 1.1F);
            Vec3 from = localPoint(0.0, 0.7, 1.75);
            Vec3 to = this.defenseTarget.m_20191_().m_82399_();
            // Particle trail from the release point to the target.
            Vec3 step = to.m_82546_(from);
            // The trail uses about two points per block with at least two segments. A 10-block
            // shot gives n = 20 and 21 particles spaced 0.5 apart, from i = 0 at the release point
            // to i = n at the target.
            int n = Math.max(2, (int) (step.m_82553_() * 2.0));
            for (int i = 0; i <= n; i++) {
                Vec3 p = from.m_82549_(step.m_82490_((double) i / n));
                server.m_8767_(ParticleTypes.f_123797_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        if (this.actionTick == ARROW_HIT_TICK && isTargetValid()) {
            LivingEntity target = this.defenseTarget;
            Vec3 c = target.m_20191_().m_82399_();
            this.m_9236_().m_6263_(null, c.f_82479_, c.f_82480_, c.f_82481_, SoundEvents.f_11685_,
                    SoundSource.NEUTRAL, 1.0F, 1.0F);
            server.m_8767_(ParticleTypes.f_123771_, c.f_82479_, c.f_82480_, c.f_82481_, 12, 0.3, 0.3, 0.3, 0.02);
            executeHostile(target);
        }
        if (this.actionTick >= ARROW_TICKS) {
            endAction();
        }
    }

    /**
     * Defense scan: every configured number of ticks, looks for a hostile mob
     * nearby and starts a defense/arrow action. A non-positive radius disables
     * the scan.
     */
    private void tickDefense(ServerLevel server) {
        // The countdown is reloaded before the enable and busy tests, so a disabled or busy NPC
        // still waits a full interval before the next try. A non-positive configured interval
        // makes every tick scan.
        if (--this.scanCooldown > 0) return;
        this.scanCooldown = PetMasterConfigLoader.getDefenseScanTicks();
        if (!PetMasterConfigLoader.isDefenseEnabled() || this.actionKind != KIND_NONE) return;

        int radius = PetMasterConfigLoader.getDefenseRadius();
        if (radius <= 0) return;

        Mob prey = findPrey(server, radius);
        if (prey == null) return;

        // The NPC turns to the prey before either action starts.
        faceTowards(prey);
        // Flying prey gets the arrow. Grounded prey needs a familiar from the weighted table, and
        // a table that yields none leaves the mob alone until the next scan.
        if (isFlying(prey)) {
            startAction(KIND_ARROW, "arrow", ARROW_TICKS);
        } else {
            byte familiar = pickFamiliar(PetMasterConfigLoader.getDefenseFamiliarWeights());
            if (familiar == FAMILIAR_NONE) return;
            startAction(KIND_DEFEND, "defend", DEFEND_TICKS);
            // Familiar, target id and start time are synced after startAction, because it resets
            // the first two.
            this.f_19804_.m_135381_(DATA_FAMILIAR, familiar);
            this.f_19804_.m_135381_(DATA_DEFENSE_TARGET, prey.m_19879_());
            this.f_19804_.m_135381_(DATA_ACTION_TIME, server.m_46467_());
        }
        // Keep the live reference for the server-side hit.
        this.defenseTarget = prey;
    }

    /** True when the defended mob is still alive in this level and near us. */
    private boolean isTargetValid() {
        // The leash reaches four blocks beyond the scan radius and is compared squared: radius 12
        // allows 16 blocks, a squared distance up to 256. The target must also be in the NPC's
        // level and not removed.
        int radius = PetMasterConfigLoader.getDefenseRadius();
        return this.defenseTarget != null && this.defenseTarget.m_6084_()
                && !this.defenseTarget.m_213877_()
                && this.defenseTarget.m_9236_() == this.m_9236_()
                && this.defenseTarget.m_20280_(this) <= (radius + 4.0) * (radius + 4.0);
    }

    /**
     * Executes a hostile outcome on the target. With Leveling loaded, delegates
     * to its API; otherwise deals heavy damage, finishing anything still standing.
     */
    private void executeHostile(LivingEntity target) {
        // With the leveling mod, its API call alone decides the outcome. Without it, damage is
        // four times the sum of the two target values plus 10 (values 20 and 0 give 90), and a
        // target still alive afterwards gets the direct finishing call.
        if (ModList.get().isLoaded("aylelrpgleveling")) {
            CalnotiaRPGAPI.executeHostileByNpc(this, null, target);
            return;
        }
        target.f_19802_ = 0;
        target.m_6469_(this.m_269291_().m_269104_(this, this),
                (target.m_21233_() + target.m_6103_()) * 4.0F + 10.0F);
        if (target.m_6084_()) {
            target.m_6074_();
        }
    }

    /**
     * Finds the nearest visible valid hostile mob within the radius. Skips the
     * entity scan when no player is near.
     */
    private Mob findPrey(ServerLevel level, int radius) {
        // Early-exit: no player near at all means no mob worth fighting here.
        if (level.m_45930_(this, radius + 16.0) == null) return null;
        // The box is a cube inflated by radius on every side. Starting bestDist at radius squared
        // trims it to a sphere: with radius 12, a mob near a box corner, about 20.8 blocks away,
        // is ignored.
        AABB box = this.m_20191_().m_82400_(radius);
        List<Mob> found = level.m_6443_(Mob.class, box, PetMasterEntity::isValidPrey);
        Mob best = null;
        double bestDist = (double) radius * radius;
        for (Mob candidate : found) {
            double d = candidate.m_20280_(this);
            // Candidates must also pass the sight check from the NPC. Among those the closest
            // wins, and at equal distance a later candidate replaces an earlier one.
            if (d <= bestDist && this.m_142582_(candidate)) {
                bestDist = d;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * A mob counts as prey when it is alive, not another Pet Master, in the monster category or
     * marked Enemy, without an owner, not in BOSS_IDS and not from a companion namespace. An
     * ownable mob with a null owner still qualifies.
     */
    private static boolean isValidPrey(Mob mob) {
        if (!mob.m_6084_() || mob instanceof PetMasterEntity) return false;
        boolean isMonster = mob.m_6095_().m_20674_() == MobCategory.MONSTER
                || mob instanceof Enemy;
        if (!isMonster) return false;
        if (mob instanceof OwnableEntity owned
                && owned.m_21805_() != null) return false;
        ResourceLocation key = EntityType.m_20613_(mob.m_6095_());
        if (BOSS_IDS.contains(key.toString())) return false;
        return !COMPANION_NAMESPACES.contains(key.m_135827_());
    }

    /** Air mobs get the arrow shot; grounded ones get the familiar. */
    private boolean isFlying(Mob mob) {
        // Three mob types always count as flying. Others count only when the mob's ground check is
        // false and it is more than 2.5 blocks above the NPC: a mob airborne 3 blocks up gets the
        // arrow, one standing on a 3-block ledge gets a familiar.
        if (mob instanceof FlyingMob
                || mob instanceof Blaze
                || mob instanceof Vex) {
            return true;
        }
        return !mob.m_20096_() && mob.m_20186_() - this.m_20186_() > 2.5;
    }

    /** Periodic standalone idle familiar (only when a player is nearby). */
    private void tickIdleActions(ServerLevel server) {
        // Example: min 200 and max 600 give 200 plus a roll from 0 to 400, so 200 to 600 ticks.
        // When max is not above min, the interval is exactly min.
        if (--this.idleCooldown > 0) return;
        int min = PetMasterConfigLoader.getIdleMinTicks();
        int max = PetMasterConfigLoader.getIdleMaxTicks();
        this.idleCooldown = min + (max > min ? this.m_217043_().m_188503_(max - min + 1) : 0);

        // Disabled idle actions, a running busy countdown or a running action each skip the
        // attempt, and the next attempt waits for the new interval.
        if (!PetMasterConfigLoader.areIdleActionsEnabled() || this.busyTicks > 0 || this.actionKind != KIND_NONE) {
            return;
        }
        if (server.m_45930_(this, PetMasterConfigLoader.getIdlePlayerRadius()) == null) {
            return;
        }
        byte familiar = pickFamiliar(PetMasterConfigLoader.getIdleFamiliarWeights());
        if (familiar == FAMILIAR_NONE) return;
        // A summon needs no target; the familiar is synced after startAction has reset it.
        startAction(KIND_SUMMON, "summon", SUMMON_TICKS);
        this.f_19804_.m_135381_(DATA_FAMILIAR, familiar);
        playNpcSound(SoundEvents.f_11862_, 0.5F, 1.3F);
    }

    /** Weighted random pick of a familiar; unknown keys yield none. */
    private byte pickFamiliar(List<Map.Entry<String, Integer>> weights) {
        // Example with wolf 3 and zombie 1: the total is 4 and the roll is 0 to 3. Rolls 0 to 2 go
        // negative on the wolf entry, while roll 3 reaches 0 there and goes negative on zombie.
        // Unknown keys still take their share of rolls and yield none, which acts as a chance of
        // no action.
        int total = 0;
        for (var w : weights) total += w.getValue();
        if (total <= 0) return FAMILIAR_NONE;
        int roll = this.m_217043_().m_188503_(total);
        for (var w : weights) {
            roll -= w.getValue();
            if (roll < 0) {
                return switch (w.getKey()) {
                    case "wolf" -> FAMILIAR_WOLF;
                    case "zombie" -> FAMILIAR_ZOMBIE;
                    case "skeleton" -> FAMILIAR_SKELETON;
                    default -> FAMILIAR_NONE;
                };
            }
        }
        return FAMILIAR_NONE;
    }

    /**
     * World position of a local offset (right/forward/up relative to the body
     * orientation).
     */
    public Vec3 localPoint(double right, double forward, double up) {
        // Yaw in degrees becomes radians. On X and Z, forward is (-sin, cos) and right is (-cos,
        // -sin). With yaw 0, forward is +Z and right is -X, so localPoint(1, 2, 0) lies at x - 1,
        // z + 2.
        float yaw = this.f_20883_ * 0.017453292F;
        double fx = -Mth.m_14031_(yaw);
        double fz = Mth.m_14089_(yaw);
        double rx = -Mth.m_14089_(yaw);
        double rz = -Mth.m_14031_(yaw);
        return new Vec3(
                this.m_20185_() + fx * forward + rx * right,
                this.m_20186_() + up,
                this.m_20189_() + fz * forward + rz * right
        );
    }

    /** Summon spiral: point on an orbit around the standing spot. */
    private Vec3 summonPoint(double angle) {
        // The orbit has radius 1.75 around the NPC, 0.3 above its feet. Angle -0.9 gives about
        // 1.37 right and 1.09 forward; angle 2.4 gives about 1.18 left and 1.29 behind.
        double r = 1.75;
        return localPoint(-Math.sin(angle) * r, Math.cos(angle) * r, 0.3);
    }

    private void smokeAt(ServerLevel server, Vec3 p) {
        // Both bursts sit 0.3 above the given point, on top of any lift the caller adds.
        server.m_8767_(ParticleTypes.f_123771_, p.f_82479_, p.f_82480_ + 0.3, p.f_82481_, 14, 0.25, 0.3, 0.25, 0.02);
        server.m_8767_(ParticleTypes.f_123755_, p.f_82479_, p.f_82480_ + 0.3, p.f_82481_, 6, 0.2, 0.25, 0.2, 0.01);
    }

    private ParticleOptions rarityDust() {
        // Splits the synced 0xRRGGBB color into channels from 0 to 1 for dust of size 1.2; for
        // example, 0xB45CFF becomes roughly 0.71, 0.36 and 1.0.
        int c = getFxColor();
        return new DustParticleOptions(new Vector3f(
                ((c >> 16) & 0xFF) / 255.0f,
                ((c >> 8) & 0xFF) / 255.0f,
                (c & 0xFF) / 255.0f
        ), 1.2f);
    }

    private void faceTowards(LivingEntity target) {
        double dx = target.m_20185_() - this.m_20185_();
        double dz = target.m_20189_() - this.m_20189_();
        // atan2 in degrees minus 90 turns the offset into a yaw. A target straight along +Z gives
        // 90 - 90 = 0; one along -X gives 180 - 90 = 90.
        float yaw = (float) (Mth.m_14136_(dz, dx) * 57.295776F) - 90.0f;
        this.m_146922_(yaw);
        // The same yaw goes into the rotation field that localPoint reads, so effects placed right
        // after this call already aim at the target.
        this.f_20883_ = yaw;
        this.f_20885_ = yaw;
        this.m_21563_().m_24960_(target, 30.0f, 30.0f);
    }

    private void playNpcSound(SoundEvent sound, float volume, float pitch) {
        // Sounds play 1.5 blocks above the NPC's feet, with no listener excluded.
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_() + 1.5, this.m_20189_(),
                sound, SoundSource.NEUTRAL, volume, pitch);
    }

    @Override
    public boolean m_6673_(DamageSource source) {
        return true;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6063_() {
        return false;
    }

    @Override
    public boolean m_5829_() {
        return true;
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() { return null; }

    @Nullable
    @Override
    protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12506_; }

    @Nullable
    @Override
    protected SoundEvent m_5592_() { return SoundEvents.f_12505_; }

    @Override
    protected float m_6121_() { return 0.4f; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The idle loop runs continuously. The action controller's handler returns STOP, so that
        // controller plays only animations started through triggerAnim.
        controllers.add(new AnimationController<>(this, "idle", 5, state ->
                state.setAndContinue(IDLE)
        ));
        AnimationController<PetMasterEntity> action =
                new AnimationController<>(this, ACTION_CONTROLLER, 3, state -> PlayState.STOP);
        for (String name : ACTIONS) {
            action.triggerableAnim(name, RawAnimation.begin()
                    .thenPlay("animation.pet_master." + name));
        }
        controllers.add(action);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    public void setOwner(UUID uuid, String name) {
        this.ownerUUID = uuid;
        this.ownerName = name;
    }

    public UUID getOwnerUUID() { return ownerUUID; }

    public String getOwnerName() { return ownerName; }

    /**
     * Each call re-applies the displayed name; the "npc." prefix decides between translated and
     * literal text.
     */
    public void setNpcName(String name) {
        this.npcName = name;
        if (name.startsWith("npc.")) {
            this.m_6593_(Component.m_237115_(name));
        } else {
            this.m_6593_(Component.m_237113_(name));
        }
        this.m_20340_(true);
    }

    public String getNpcName() { return npcName; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("NpcName", npcName);
        // OwnerUUID is written only when it is set, so loading a tag without it leaves ownerUUID
        // null.
        if (ownerUUID != null) {
            tag.m_128362_("OwnerUUID", ownerUUID);
        }
        tag.m_128359_("OwnerName", ownerName);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Loading routes the name through setNpcName, so the displayed name follows the same
        // key-or-literal rule; a tag without NpcName keeps the default key.
        if (tag.m_128441_("NpcName")) {
            setNpcName(tag.m_128461_("NpcName"));
        }
        if (tag.m_128403_("OwnerUUID")) {
            this.ownerUUID = tag.m_128342_("OwnerUUID");
        }
        this.ownerName = tag.m_128461_("OwnerName");
    }
}
