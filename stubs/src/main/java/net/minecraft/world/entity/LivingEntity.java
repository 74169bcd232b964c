// Stand-in for Minecraft's LivingEntity: health and attributes, effects counting down, damage with
// invulnerability frames and armour, knockback, last attacker bookkeeping, death with the Forge events
// (LivingAttackEvent, LivingDeathEvent, LivingDropsEvent, LivingExperienceDropEvent), item use and gravity.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    /** Damage types that armour does not reduce. */
    private static final List<net.minecraft.resources.ResourceKey<net.minecraft.world.damagesource.DamageType>> BYPASSES_ARMOR =
            List.of(DamageTypes.MAGIC, DamageTypes.INDIRECT_MAGIC, DamageTypes.GENERIC_KILL, DamageTypes.FALL,
                    DamageTypes.f_268546_);

    private final AttributeMap attributes;
    private float health;
    private float absorption;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();

    /** yBodyRot, yBodyRotO, yHeadRot, yHeadRotO. */
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    /** dead: set once die() ran. */
    protected boolean f_20890_;
    /** deathTime: ticks since health reached zero. */
    public int f_20919_;
    public int hurtTime;
    protected float lastHurt;
    private float speed;

    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable
    protected Player lastHurtByPlayer;
    protected int lastHurtByPlayerTime;

    @Nullable
    private InteractionHand usedItemHand;
    private ItemStack useItem = ItemStack.f_41583_;
    public boolean swinging;
    public int swingTime;
    @Nullable
    public InteractionHand swingingArm;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.m_22297_(type);
        this.attributes = new AttributeMap(supplier != null ? supplier : DefaultAttributes.fallbackSupplier());
        this.health = m_21233_();
        this.f_20885_ = m_146908_();
        this.f_20883_ = m_146908_();
    }

    /** The base set every living entity has: health, knockback resistance, speed, armour. */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22278_, 0.0)
                .m_22268_(Attributes.f_22279_, 0.7)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22285_, 0.0);
    }

    /* ------------------------------------------------------------------ attributes and health */

    /** getAttribute: the live instance, or null when this entity lacks the attribute. */
    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) {
        return attributes.getInstance(attribute);
    }

    /** getAttributeValue (the attribute's default when the entity lacks it). */
    public double m_21133_(Attribute attribute) {
        return attributes.getValue(attribute);
    }

    /** getHealth. */
    public float m_21223_() {
        return health;
    }

    /** setHealth: clamped to [0, max health]. */
    public void m_21153_(float value) {
        this.health = Math.max(0.0F, Math.min(m_21233_(), value));
    }

    /** getMaxHealth. */
    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    /** getAbsorptionAmount. */
    public float m_6103_() {
        return absorption;
    }

    public void setAbsorptionAmount(float amount) {
        this.absorption = Math.max(0.0F, amount);
    }

    /** isDeadOrDying. */
    public boolean m_21224_() {
        return m_21223_() <= 0.0F;
    }

    /** isAlive: not removed and health above zero. */
    @Override
    public boolean m_6084_() {
        return !m_213877_() && m_21223_() > 0.0F;
    }

    /** getMobType. */
    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    /** isInvertedHealAndHarm: undead are healed by harm and harmed by healing. */
    public boolean m_21222_() {
        return m_6336_() == MobType.f_21641_;
    }

    /** canBreatheUnderwater. */
    public boolean m_6040_() {
        return false;
    }

    /** isEffectiveAi: the server side runs the AI. */
    public boolean m_21515_() {
        return m_9236_() != null && !m_9236_().m_5776_();
    }

    /* ------------------------------------------------------------------ movement */

    /** getSpeed. */
    public float m_6113_() {
        return speed;
    }

    /** setSpeed. */
    public void m_7910_(float speed) {
        this.speed = speed;
    }

    /** travel: applies the input and motion, gravity and drag. */
    public void m_7023_(Vec3 input) {
        if (input.lengthSqr() > 1.0E-7) {
            m_19920_(m_6113_() * 0.1F, input);
        }
        Vec3 motion = m_20184_();
        if (hasGravity()) {
            motion = motion.m_82520_(0.0, -0.08, 0.0);
            m_20256_(motion);
            m_6478_(MoverType.SELF, motion);
            Vec3 after = m_20184_();
            double drag = m_20096_() ? 0.546 : 0.91;
            m_20334_(after.f_82479_ * drag, m_20096_() ? 0.0 : after.f_82480_ * 0.98, after.f_82481_ * drag);
        } else {
            m_6478_(MoverType.SELF, motion);
            m_20256_(m_20184_().m_82490_(0.91));
        }
        Vec3 left = m_20184_();
        if (Math.abs(left.f_82479_) < 0.003 && Math.abs(left.f_82480_) < 0.003 && Math.abs(left.f_82481_) < 0.003) {
            m_20334_(0.0, 0.0, 0.0);
        }
    }

    /** knockback(strength, x, z): pushed away from the direction (x, z), less with knockback resistance. */
    public void m_147240_(double strength, double dirX, double dirZ) {
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) {
            return;
        }
        double length = Math.sqrt(dirX * dirX + dirZ * dirZ);
        if (length < 1.0E-5) {
            return;
        }
        double kx = dirX / length * strength;
        double kz = dirZ / length * strength;
        Vec3 motion = m_20184_();
        double up = m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_;
        m_20334_(motion.f_82479_ / 2.0 - kx, up, motion.f_82481_ / 2.0 - kz);
        setOnGround(false);
    }

    /* ------------------------------------------------------------------ ticking */

    /** tick: posts LivingTickEvent (cancelled: no tick), then the base tick, item use and the AI step. */
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        super.m_8119_();
        if (m_213877_()) {
            return;
        }
        updateUsingItem();
        this.f_20884_ = f_20883_;
        this.f_20886_ = f_20885_;
        m_8107_();
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
    }

    @Override
    protected void baseTick() {
        super.baseTick();
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (m_21224_() && !m_213877_()) {
            m_6153_();
        }
        if (lastHurtByPlayerTime > 0) {
            lastHurtByPlayerTime--;
        } else {
            lastHurtByPlayer = null;
        }
        if (lastHurtMob != null && !lastHurtMob.m_6084_()) {
            lastHurtMob = null;
        }
        if (lastHurtByMob != null) {
            if (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100) {
                lastHurtByMob = null;
            }
        }
        if (!m_213877_() && m_9236_() != null && !m_9236_().m_5776_()) {
            tickEffects();
        }
    }

    /** aiStep: the server AI (mobs) and the travel of this tick; nothing while dying. */
    public void m_8107_() {
        if (!m_21224_() && m_21515_()) {
            serverAiStep();
        }
        m_7023_(new Vec3(0.0, 0.0, 0.0));
    }

    /** The server-side decisions of this tick; mobs run their goals here. */
    protected void serverAiStep() {
    }

    /** tickDeath: 20 ticks after dying the entity is removed. */
    protected void m_6153_() {
        f_20919_++;
        if (f_20919_ >= 20 && !m_9236_().m_5776_() && !m_213877_()) {
            m_9236_().m_7605_(this, (byte) 60);
            m_142687_(RemovalReason.KILLED);
        }
    }

    /* ------------------------------------------------------------------ effects */

    private void tickEffects() {
        Iterator<Map.Entry<MobEffect, MobEffectInstance>> it = new ArrayList<>(activeEffects.entrySet()).iterator();
        while (it.hasNext()) {
            Map.Entry<MobEffect, MobEffectInstance> entry = it.next();
            if (!entry.getValue().tick(this) && activeEffects.get(entry.getKey()) == entry.getValue()) {
                activeEffects.remove(entry.getKey());
            }
        }
    }

    /** addEffect: adds the effect, or merges it into the running one; false when refused. */
    public boolean m_7292_(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        if (!m_7301_(instance)) {
            return false;
        }
        MobEffectInstance current = activeEffects.get(instance.m_19544_());
        if (current == null) {
            activeEffects.put(instance.m_19544_(), new MobEffectInstance(instance));
            return true;
        }
        return current.update(instance);
    }

    /** canBeAffected: asks MobEffectEvent.Applicable; DENY refuses. */
    public boolean m_7301_(MobEffectInstance instance) {
        MobEffectEvent.Applicable event = new MobEffectEvent.Applicable(this, instance);
        MinecraftForge.EVENT_BUS.post(event);
        return event.getResult() != net.minecraftforge.eventbus.api.Event.Result.DENY;
    }

    /** hasEffect. */
    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    /** getEffect. */
    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    /** getActiveEffects. */
    public Collection<MobEffectInstance> m_21220_() {
        return new ArrayList<>(activeEffects.values());
    }

    /** removeEffect: posts MobEffectEvent.Remove (cancelled: the effect stays). */
    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance instance = activeEffects.get(effect);
        if (MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect, instance))) {
            return false;
        }
        return activeEffects.remove(effect) != null;
    }

    /** Forge's curePotionEffects: every effect the item cures (here: all of them) is removed, unless MobEffectEvent.Remove is cancelled. */
    public boolean curePotionEffects(ItemStack curativeItem) {
        if (m_9236_().m_5776_()) {
            return false;
        }
        boolean cured = false;
        for (MobEffect effect : new ArrayList<>(activeEffects.keySet())) {
            cured |= m_21195_(effect);
        }
        return cured;
    }

    /* ------------------------------------------------------------------ damage */

    /**
     * hurt: LivingAttackEvent first (cancelled: nothing happens); then invulnerability frames (a hit
     * within 10 ticks of the last only deals what exceeds it), armour, health, the attacker is
     * remembered, knockback, and death when health runs out.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        if (m_6673_(source) || m_9236_() == null || m_9236_().m_5776_() || m_21224_()) {
            return false;
        }
        boolean fullHit = true;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fullHit = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            actuallyHurt(source, amount);
            hurtTime = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
        }
        if (attacker instanceof Player player) {
            lastHurtByPlayer = player;
            lastHurtByPlayerTime = 100;
        }
        Entity direct = source.getDirectEntity();
        if (fullHit && direct != null) {
            double dx = direct.m_20185_() - m_20185_();
            double dz = direct.m_20189_() - m_20189_();
            m_147240_(0.4, dx, dz);
        }
        if (m_21224_()) {
            SoundEvent death = m_5592_();
            if (death != null) {
                m_5496_(death, m_6121_(), m_6100_());
            }
            m_6667_(source);
        } else if (fullHit) {
            SoundEvent hurt = m_7975_(source);
            if (hurt != null) {
                m_5496_(hurt, m_6121_(), m_6100_());
            }
        }
        return true;
    }

    /** Lowers health by the damage left after armour and absorption. */
    protected void actuallyHurt(DamageSource source, float amount) {
        if (m_6673_(source)) {
            return;
        }
        if (!BYPASSES_ARMOR.contains(source.typeKey())) {
            float armor = (float) Math.min(20.0, m_21133_(Attributes.f_22284_));
            amount = amount * (1.0F - armor / 25.0F);
        }
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        amount -= absorbed;
        if (amount > 0.0F) {
            m_21153_(m_21223_() - amount);
        }
    }

    /** kill: damage that bypasses invulnerability and exceeds any health. */
    @Override
    public void m_6074_() {
        m_6469_(m_269291_().m_269341_(), Float.MAX_VALUE);
    }

    /** causeFallDamage: one point per block beyond three. */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        int damage = (int) Math.ceil((distance - 3.0F) * multiplier);
        if (damage <= 0) {
            return false;
        }
        m_6469_(source, damage);
        return true;
    }

    /** getLastHurtByMob. */
    @Nullable
    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    /** getLastHurtByMobTimestamp: the tickCount when it was hurt by that mob. */
    public int m_21213_() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = f_19797_;
    }

    /** getLastHurtMob. */
    @Nullable
    public LivingEntity m_21214_() {
        return lastHurtMob;
    }

    /** setLastHurtMob. */
    public void m_21335_(Entity entity) {
        if (entity instanceof LivingEntity living) {
            this.lastHurtMob = living;
        } else {
            this.lastHurtMob = null;
        }
        this.lastHurtMobTimestamp = f_19797_;
    }

    /** doHurtTarget: a plain living entity only records the target; mobs deal their attack damage. */
    public boolean m_7327_(Entity target) {
        m_21335_(target);
        return false;
    }

    /* ------------------------------------------------------------------ death */

    /**
     * die: LivingDeathEvent (cancelled: the entity stays), the killer is told, the drops are
     * captured and posted in LivingDropsEvent (cancelled: none spawn), experience is offered in
     * LivingExperienceDropEvent; tickDeath removes the entity 20 ticks later.
     */
    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            return;
        }
        if (m_213877_() || f_20890_) {
            return;
        }
        f_20890_ = true;
        Entity killer = source.m_7639_();
        if (killer != null && m_9236_() instanceof ServerLevel serverLevel) {
            killer.m_214076_(serverLevel, this);
        }
        if (!m_9236_().m_5776_()) {
            dropAllDeathLoot(source);
        }
        m_9236_().m_7605_(this, (byte) 3);
    }

    protected void dropAllDeathLoot(DamageSource source) {
        captureDrops(new ArrayList<>());
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        m_7472_(source, 0, recentlyHit);
        m_5907_();
        dropExperience();
        Collection<ItemEntity> drops = captureDrops(null);
        if (drops == null) {
            drops = new ArrayList<>();
        }
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops))) {
            for (ItemEntity item : drops) {
                m_9236_().m_7967_(item);
            }
        }
    }

    /** dropCustomDeathLoot: the entity's own drops (mobs drop their equipment). */
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
    }

    /** dropEquipment: what a dying entity loses (players: their inventory). */
    protected void m_5907_() {
    }

    /** Experience: only when a player hurt it recently, through LivingExperienceDropEvent. */
    protected void dropExperience() {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (lastHurtByPlayerTime <= 0 && !isAlwaysExperienceDropper()) {
            return;
        }
        int reward = getExperienceReward();
        LivingExperienceDropEvent event = new LivingExperienceDropEvent(this, reward);
        if (MinecraftForge.EVENT_BUS.post(event)) {
            return;
        }
        ExperienceOrb.award(serverLevel, m_20182_(), event.getDroppedExperience());
    }

    public int getExperienceReward() {
        return 0;
    }

    protected boolean isAlwaysExperienceDropper() {
        return false;
    }

    /* ------------------------------------------------------------------ sounds */

    /** getHurtSound. */
    @Nullable
    protected SoundEvent m_7975_(DamageSource source) {
        return null;
    }

    /** getDeathSound. */
    @Nullable
    protected SoundEvent m_5592_() {
        return null;
    }

    /** getSoundVolume. */
    protected float m_6121_() {
        return 1.0F;
    }

    /** getVoicePitch. */
    public float m_6100_() {
        return (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.2F + 1.0F;
    }

    /* ------------------------------------------------------------------ equipment and hands */

    /** getItemBySlot. */
    public abstract ItemStack m_6844_(EquipmentSlot slot);

    /** setItemSlot. */
    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);

    /** getArmorSlots. */
    public abstract Iterable<ItemStack> m_6168_();

    /** getMainArm. */
    public abstract HumanoidArm m_5737_();

    /** getItemInHand. */
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** setItemInHand. */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** getMainHandItem. */
    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    /** getProjectile: the ammunition for a ranged weapon; plain living entities have none. */
    public ItemStack m_6298_(ItemStack weapon) {
        return ItemStack.f_41583_;
    }

    /** take: the pickup animation of collecting an item or orb (nothing is shown). */
    public void m_7938_(Entity entity, int amount) {
    }

    /** swing. */
    public void m_6674_(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
        swingingArm = hand;
    }

    /** startUsingItem: begins using the item in the hand (e.g. drawing a bow). */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || isUsingItem()) {
            return;
        }
        this.useItem = stack;
        this.usedItemHand = hand;
    }

    /** stopUsingItem. */
    public void m_5810_() {
        this.useItem = ItemStack.f_41583_;
        this.usedItemHand = null;
    }

    public boolean isUsingItem() {
        return !useItem.m_41619_();
    }

    private void updateUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        if (usedItemHand == null || m_21120_(usedItemHand) != useItem) {
            m_5810_();
        }
    }

    /** hasLineOfSight: same level and no solid block on the line between the eyes. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) {
            return false;
        }
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        Vec3 step = to.m_82546_(from);
        double length = step.m_82553_();
        if (length > 128.0) {
            return false;
        }
        int samples = Math.max(1, (int) Math.ceil(length * 4.0));
        for (int i = 1; i < samples; i++) {
            Vec3 p = from.m_82549_(step.m_82490_((double) i / samples));
            BlockPos pos = BlockPos.m_274561_(p.f_82479_, p.f_82480_, p.f_82481_);
            if (m_9236_().m_8055_(pos).m_280296_()) {
                return false;
            }
        }
        return true;
    }

    /* ------------------------------------------------------------------ save and load */

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", m_21223_());
        tag.m_128350_("AbsorptionAmount", absorption);
        tag.m_128405_("HurtTime", hurtTime);
        tag.m_128405_("DeathTime", f_20919_);
        tag.m_128365_("Attributes", attributes.save());
        if (!activeEffects.isEmpty()) {
            ListTag list = new ListTag();
            for (MobEffectInstance instance : activeEffects.values()) {
                list.add(instance.save(new CompoundTag()));
            }
            tag.m_128365_("ActiveEffects", list);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Attributes")) {
            attributes.load(tag.m_128469_("Attributes"));
        }
        if (tag.m_128441_("Health")) {
            m_21153_(tag.m_128457_("Health"));
        }
        setAbsorptionAmount(tag.m_128457_("AbsorptionAmount"));
        hurtTime = tag.m_128451_("HurtTime");
        f_20919_ = tag.m_128451_("DeathTime");
        activeEffects.clear();
        if (tag.m_128425_("ActiveEffects", Tag.TAG_LIST)) {
            ListTag list = tag.m_128437_("ActiveEffects", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance instance = MobEffectInstance.load(list.m_128728_(i));
                if (instance != null) {
                    activeEffects.put(instance.m_19544_(), instance);
                }
            }
        }
    }
}
