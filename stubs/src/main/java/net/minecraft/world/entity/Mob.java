// Stand-in for Minecraft's Mob: a living entity with goal and target selectors run every server
// tick, a target (changes go through LivingChangeTargetEvent), navigation, move and look controls,
// equipment with drop chances, melee attacks dealing its ATTACK_DAMAGE, and despawning far from players.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Each server tick runs both goal selectors in full, with no jump control; Minecraft ticks its
 * selectors' whole goal lists only every other tick and otherwise just their running goals.
 */
public abstract class Mob extends LivingEntity {
    private static final float DEFAULT_DROP_CHANCE = 0.085F;

    /** goalSelector, targetSelector. */
    public final GoalSelector f_21345_;
    public final GoalSelector f_21346_;
    /** navigation, moveControl. */
    protected PathNavigation f_21344_;
    protected MoveControl f_21342_;
    protected LookControl lookControl;
    private final Sensing sensing;
    /** xpReward. */
    protected int f_21364_;

    @Nullable
    private LivingEntity target;
    private boolean aggressive;
    private boolean persistenceRequired;
    private boolean noAi;
    public int ambientSoundTime;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final Map<BlockPathTypes, Float> pathfindingMalus = new EnumMap<>(BlockPathTypes.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            equipment.put(slot, ItemStack.f_41583_);
            dropChances.put(slot, DEFAULT_DROP_CHANCE);
        }
        this.f_21345_ = new GoalSelector();
        this.f_21346_ = new GoalSelector();
        this.lookControl = new LookControl(this);
        this.f_21342_ = new MoveControl(this);
        this.f_21344_ = m_6037_(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.m_5776_()) {
            m_8099_();
        }
    }

    /** createMobAttributes: the living set plus follow range and attack knockback. */
    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.createLivingAttributes()
                .m_22268_(Attributes.f_22277_, 16.0)
                .m_22268_(Attributes.f_22282_, 0.0);
    }

    /** finalizeSpawn: the mob faces where it was placed; the group data passes through. */
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            @Nullable SpawnGroupData spawnData, @Nullable CompoundTag dataTag) {
        // This stub ignores the difficulty, unlike Minecraft, which also adds a random
        // follow-range bonus and sometimes makes the mob left-handed.
        this.f_20885_ = m_146908_();
        this.f_20883_ = m_146908_();
        return spawnData;
    }

    /** registerGoals: called from the constructor (server side), before subclass fields are set. */
    protected void m_8099_() {
    }

    /** createNavigation. */
    protected PathNavigation m_6037_(Level level) {
        return new GroundPathNavigation(this, level);
    }

    /* ------------------------------------------------------------------ accessors */

    /** getNavigation. */
    public PathNavigation m_21573_() {
        return f_21344_;
    }

    /** getMoveControl. */
    public MoveControl m_21566_() {
        return f_21342_;
    }

    /** getLookControl. */
    public LookControl m_21563_() {
        return lookControl;
    }

    /** getSensing. */
    public Sensing m_21574_() {
        return sensing;
    }

    /** getTarget. */
    @Nullable
    public LivingEntity m_5448_() {
        return target;
    }

    /** setTarget: LivingChangeTargetEvent may cancel the change or pick another target. */
    public void m_6710_(@Nullable LivingEntity newTarget) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, newTarget);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        this.target = event.getNewTarget();
    }

    /** setAggressive. */
    public void m_21561_(boolean aggressive) {
        this.aggressive = aggressive;
    }

    /** setPersistenceRequired: never despawns. */
    public void m_21530_() {
        this.persistenceRequired = true;
    }

    /** isLeashed: there are no leads in the stand-in. */
    public boolean m_21523_() {
        return false;
    }

    /** canBeLeashed. */
    public boolean m_6573_(Player player) {
        return !m_21523_();
    }

    /** getMaxHeadXRot. */
    public int m_8132_() {
        return 40;
    }

    /** getPathfindingMalus. */
    public float m_21439_(BlockPathTypes type) {
        Float malus = pathfindingMalus.get(type);
        return malus != null ? malus : type.m_77124_();
    }

    /** setPathfindingMalus. */
    public void m_21441_(BlockPathTypes type, float malus) {
        pathfindingMalus.put(type, malus);
    }

    @Override
    public boolean m_21515_() {
        return super.m_21515_() && !noAi;
    }

    /* ------------------------------------------------------------------ ticking */

    @Override
    protected void baseTick() {
        super.baseTick();
        if (m_6084_() && f_19796_.m_188503_(1000) < ambientSoundTime++) {
            ambientSoundTime = -m_8100_();
            m_8032_();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_213877_() && m_9236_() != null && !m_9236_().m_5776_()) {
            checkDespawn();
        }
    }

    /** One server AI step: sensing, target goals, goals, navigation, custom step, move and look. */
    @Override
    protected void serverAiStep() {
        sensing.tick();
        f_21346_.tick();
        f_21345_.tick();
        f_21344_.tick();
        m_8024_();
        f_21342_.m_8126_();
        lookControl.tick();
    }

    /** customServerAiStep: subclasses' own per-tick server logic. */
    protected void m_8024_() {
    }

    /** A mob that may despawn is removed once no player is within 128 blocks. */
    protected void checkDespawn() {
        // The only despawn rule here is beyond 128 blocks; Minecraft also despawns idle mobs past
        // 32 blocks by random chance and removes peaceful-despawning mobs on Peaceful.
        if (persistenceRequired) {
            return;
        }
        Player nearest = m_9236_().m_45930_(this, -1.0);
        if (nearest == null) {
            return;
        }
        double distSqr = nearest.m_20280_(this);
        if (distSqr > 128.0 * 128.0 && m_6785_(distSqr)) {
            m_146870_();
        }
    }

    /** removeWhenFarAway. */
    public boolean m_6785_(double distanceToClosestPlayer) {
        return true;
    }

    /** shouldDespawnInPeaceful: a mob only does where its kind says so (monsters). */
    protected boolean m_8028_() {
        return false;
    }

    /** isSunBurnTick: daytime, dry, and nothing solid overhead. */
    protected boolean m_21527_() {
        // Minecraft also needs a bright spot, a random roll and sky visibility (not rain), where
        // this stub only checks for a solid block up to 64 above the eyes.
        if (m_9236_() == null || !m_9236_().m_46461_() || m_20069_()) {
            return false;
        }
        BlockPos head = BlockPos.m_274561_(m_20185_(), m_20188_(), m_20189_());
        for (int dy = 1; dy <= 64; dy++) {
            if (m_9236_().m_8055_(head.offset(0, dy, 0)).m_280296_()) {
                return false;
            }
        }
        return true;
    }

    /* ------------------------------------------------------------------ sounds */

    /** getAmbientSoundInterval. */
    public int m_8100_() {
        return 80;
    }

    /** getAmbientSound. */
    @Nullable
    protected SoundEvent m_7515_() {
        return null;
    }

    /** playAmbientSound. */
    public void m_8032_() {
        SoundEvent sound = m_7515_();
        if (sound != null) {
            m_5496_(sound, m_6121_(), m_6100_());
        }
    }

    /* ------------------------------------------------------------------ combat */

    /** doHurtTarget: a mob attack dealing ATTACK_DAMAGE, with ATTACK_KNOCKBACK along the mob's facing. */
    @Override
    public boolean m_7327_(Entity target) {
        // Only the attribute values count here; Minecraft also adds enchantment damage and
        // knockback and sets the target on fire for Fire Aspect.
        float damage = (float) m_21133_(Attributes.f_22281_);
        float knockback = (float) m_21133_(Attributes.f_22282_);
        boolean hit = target.m_6469_(m_269291_().m_269333_(this), damage);
        if (hit) {
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                double yaw = m_146908_() * (Math.PI / 180.0);
                living.m_147240_(knockback * 0.5, Math.sin(yaw), -Math.cos(yaw));
                m_20256_(m_20184_().multiply(0.6, 1.0, 0.6));
            }
            m_21335_(target);
        }
        return hit;
    }

    @Override
    public int getExperienceReward() {
        if (f_21364_ <= 0) {
            return 0;
        }
        int reward = f_21364_;
        for (ItemStack stack : equipment.values()) {
            if (!stack.m_41619_()) {
                // Every non-empty slot adds 1 to 3 XP here; Minecraft skips items whose drop
                // chance is above 1.
                reward += 1 + f_19796_.m_188503_(3);
            }
        }
        return reward;
    }

    /* ------------------------------------------------------------------ interaction */

    /** interact: a player's right click goes to the mob's own interaction. */
    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Minecraft handles leads, name tags and spawn eggs before mobInteract; this stub goes
        // straight to it.
        if (!m_6084_()) {
            return InteractionResult.PASS;
        }
        return m_6071_(player, hand);
    }

    /** mobInteract. */
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /* ------------------------------------------------------------------ equipment */

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.get(slot);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack);
    }

    @Override
    public Iterable<ItemStack> m_6168_() {
        List<ItemStack> armor = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.isArmor()) {
                armor.add(equipment.get(slot));
            }
        }
        return armor;
    }

    @Override
    public HumanoidArm m_5737_() {
        // Always RIGHT here, whereas Minecraft returns LEFT for left-handed mobs.
        return HumanoidArm.RIGHT;
    }

    /** setDropChance. */
    public void m_21409_(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    /** getEquipmentSlotForItem: armour goes to its armour slot, every other item to the hand. */
    public static EquipmentSlot m_147233_(ItemStack stack) {
        // Minecraft also sends shields to the off hand, heads and carved pumpkins to the head and
        // elytra to the chest.
        return stack.m_41720_() instanceof net.minecraft.world.item.ArmorItem armor ? armor.getSlot() : EquipmentSlot.MAINHAND;
    }

    /** dropCustomDeathLoot: each equipped item drops with its slot's chance (kills by players only, unless certain). */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = equipment.get(slot);
            float chance = dropChances.get(slot);
            boolean certain = chance > 1.0F;
            // Unlike Minecraft, curse of vanishing does not stop the drop, and an uncertain drop
            // keeps its full durability.
            if (!stack.m_41619_() && (recentlyHit || certain)
                    && Math.max(f_19796_.m_188501_() - looting * 0.01F, 0.0F) < chance) {
                m_19983_(stack);
                equipment.put(slot, ItemStack.f_41583_);
            }
        }
    }

    /* ------------------------------------------------------------------ save and load */

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        CompoundTag items = new CompoundTag();
        // Equipment is saved under one "Equipment" compound keyed by slot name, not as Minecraft's
        // ArmorItems/HandItems lists and drop-chance lists.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = equipment.get(slot);
            if (!stack.m_41619_()) {
                items.m_128365_(slot.getName(), stack.m_41739_(new CompoundTag()));
            }
            items.m_128350_(slot.getName() + "DropChance", dropChances.get(slot));
        }
        tag.m_128365_("Equipment", items);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        if (noAi) {
            tag.m_128379_("NoAI", true);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("Equipment")) {
            CompoundTag items = tag.m_128469_("Equipment");
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                equipment.put(slot, items.m_128441_(slot.getName())
                        ? ItemStack.m_41712_(items.m_128469_(slot.getName())) : ItemStack.f_41583_);
                if (items.m_128441_(slot.getName() + "DropChance")) {
                    dropChances.put(slot, items.m_128457_(slot.getName() + "DropChance"));
                }
            }
        }
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        noAi = tag.m_128471_("NoAI");
    }
}
