// Stand-in for Minecraft's Entity: id, UUID, level, position, rotation, motion with simple block
// collision and gravity, synched data, fire, removal, persistent data, capabilities and NBT save/load.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A cut-down entity base: each tick it records old position and rotation, tracks water, swimming,
 * fire and hurt cooldown; it moves with block-by-block collision and gravity; and it saves and
 * loads its state under flat NBT keys. Subclasses join in through the synched-data, save-data,
 * hurt and fall-damage hooks. It keeps far less than Minecraft's Entity.
 */
public abstract class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    /**
     * One DamageSources object is shared by every entity in this stub, whereas Minecraft's
     * damageSources() returns the set that belongs to the entity's level.
     */
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    /**
     * Only the destroy flag is kept here, whereas Minecraft's RemovalReason also carries a
     * shouldSave flag.
     */
    public enum RemovalReason {
        KILLED(true),
        DISCARDED(true),
        UNLOADED_TO_CHUNK(false),
        UNLOADED_WITH_PLAYER(false),
        CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid;
    private double x;
    private double y;
    private double z;
    private Vec3 deltaMovement = new Vec3(0.0, 0.0, 0.0);
    private float yRot;
    private float xRot;
    public float f_19859_;
    public float f_19860_;
    public double xo;
    public double yo;
    public double zo;
    protected boolean onGround;
    public float fallDistance;
    public boolean noPhysics;
    private boolean noGravity;
    private boolean invulnerable;
    /** tickCount: counted up by the level before each tick. */
    public int f_19797_;
    /** invulnerableTime: ticks left during which new damage only counts above the last hit. */
    public int f_19802_;
    protected final RandomSource f_19796_ = RandomSource.create();
    protected final SynchedEntityData f_19804_;
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private Component customName;
    private boolean customNameVisible;
    private boolean silent;
    private boolean wasTouchingWater;
    private boolean swimming;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    @Nullable
    private CompoundTag persistentData;
    /** Forge's drop capture: while non-null, spawnAtLocation collects item entities here. */
    @Nullable
    private Collection<ItemEntity> captureDrops;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
    }

    /** defineSynchedData: subclasses define their synched values here. */
    protected void m_8097_() {
    }

    /** Called when a synched value changes. */
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    /* ------------------------------------------------------------------ identity */

    /** getId. */
    public int m_19879_() {
        return id;
    }

    /** setId. */
    public void m_20234_(int id) {
        this.id = id;
    }

    /** getUUID. */
    public UUID m_20148_() {
        return uuid;
    }

    /** setUUID. */
    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    /** getType. */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** level. */
    public Level m_9236_() {
        return level;
    }

    /** Moves the entity into another level object (dimension change, client view). */
    public void setLevel(Level level) {
        this.level = level;
    }

    /** getServer. */
    @Nullable
    public MinecraftServer m_20194_() {
        return level == null ? null : level.m_7654_();
    }

    /** damageSources. */
    public DamageSources m_269291_() {
        return DAMAGE_SOURCES;
    }

    /** getRandom. */
    public RandomSource m_217043_() {
        return f_19796_;
    }

    /** Forge's per-entity data kept in the entity's save under "ForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /* ------------------------------------------------------------------ names */

    /** getName: the custom name, or the type's name. */
    public Component m_7755_() {
        return customName != null ? customName : m_6095_().getDescription();
    }

    /** getDisplayName. */
    public Component m_5446_() {
        // This returns just the name, whereas Minecraft also applies team formatting and adds
        // hover and insertion data.
        return m_7755_();
    }

    /** hasCustomName. */
    public boolean m_8077_() {
        return customName != null;
    }

    /** setCustomName. */
    public void m_6593_(@Nullable Component name) {
        this.customName = name;
    }

    /** setCustomNameVisible. */
    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }

    /** sendSystemMessage: entities other than players ignore messages. */
    public void m_213846_(Component message) {
    }

    /** isSpectator. */
    public boolean m_5833_() {
        return false;
    }

    /* ------------------------------------------------------------------ position and rotation */

    /** getX. */
    public double m_20185_() {
        return x;
    }

    /** getY. */
    public double m_20186_() {
        return y;
    }

    /** getZ. */
    public double m_20189_() {
        return z;
    }

    /** getY(scale): a height up the entity's box, as a fraction of its height. */
    public double m_20227_(double scale) {
        return y + m_20206_() * scale;
    }

    /** getEyeY. */
    public double m_20188_() {
        return y + getEyeHeight();
    }

    public float getEyeHeight() {
        return m_20206_() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, m_20188_(), z);
    }

    /** position. */
    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    /** blockPosition. */
    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    /** setPos. */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** moveTo(x, y, z, yaw, pitch): places the entity, old position and rotation included. */
    public void m_7678_(double x, double y, double z, float yaw, float pitch) {
        m_6034_(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        m_146922_(yaw);
        m_146926_(pitch);
        this.f_19859_ = yaw;
        this.f_19860_ = pitch;
    }

    /** getYRot. */
    public float m_146908_() {
        return yRot;
    }

    /** setYRot. */
    public void m_146922_(float yaw) {
        if (Float.isFinite(yaw)) {
            this.yRot = yaw;
        }
    }

    /** getDirection: the horizontal direction the entity faces. */
    public Direction m_6350_() {
        float yaw = ((m_146908_() % 360.0F) + 360.0F) % 360.0F;
        int quarter = (int) Math.floor(yaw / 90.0F + 0.5F) & 3;
        return switch (quarter) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    /** getXRot. */
    public float m_146909_() {
        return xRot;
    }

    /** setXRot. */
    public void m_146926_(float pitch) {
        if (Float.isFinite(pitch)) {
            // Pitch is clamped to -90..90 here, so 120 becomes 90, whereas Minecraft's setXRot
            // stores any finite value unclamped.
            this.xRot = Math.max(-90.0F, Math.min(90.0F, pitch));
        }
    }

    /** getBbWidth. */
    public float m_20205_() {
        return type.getWidth();
    }

    /** getBbHeight. */
    public float m_20206_() {
        return type.getHeight();
    }

    /** getBoundingBox. */
    public AABB m_20191_() {
        double half = m_20205_() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half);
    }

    /** distanceToSqr(entity). */
    public double m_20280_(Entity other) {
        return m_20275_(other.x, other.y, other.z);
    }

    /** distanceToSqr(x, y, z). */
    public double m_20275_(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /* ------------------------------------------------------------------ motion */

    /** getDeltaMovement. */
    public Vec3 m_20184_() {
        return deltaMovement;
    }

    /** setDeltaMovement(vec). */
    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    /** setDeltaMovement(x, y, z). */
    public void m_20334_(double mx, double my, double mz) {
        this.deltaMovement = new Vec3(mx, my, mz);
    }

    /** onGround. */
    public boolean m_20096_() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /** Whether the entity falls; flying mobs and no-gravity entities don't. */
    public boolean hasGravity() {
        return !noGravity;
    }

    /** moveRelative: adds the input (strafe, up, forward) turned by the yaw and scaled to the motion. */
    public void m_19920_(float amount, Vec3 input) {
        double lengthSqr = input.lengthSqr();
        if (lengthSqr < 1.0E-7) {
            return;
        }
        Vec3 in = lengthSqr > 1.0 ? input.normalize() : input;
        in = in.m_82490_(amount);
        double sin = Math.sin(yRot * (Math.PI / 180.0));
        double cos = Math.cos(yRot * (Math.PI / 180.0));
        Vec3 turned = new Vec3(in.f_82479_ * cos - in.f_82481_ * sin, in.f_82480_, in.f_82481_ * cos + in.f_82479_ * sin);
        m_20256_(deltaMovement.m_82549_(turned));
    }

    /**
     * move: shifts the entity by the vector. Solid blocks stop it: a ground entity steps up one
     * block when the block ahead is free above, lands on the block under it, and bumps its head.
     */
    public void m_6478_(MoverType moverType, Vec3 delta) {
        if (noPhysics || level == null) {
            m_6034_(x + delta.f_82479_, y + delta.f_82480_, z + delta.f_82481_);
            return;
        }
        double nx = x + delta.f_82479_;
        double ny = y + delta.f_82480_;
        double nz = z + delta.f_82481_;
        // Collision here only samples the block at the feet, plus the one above for entities
        // taller than one block, and a grounded entity climbs a whole block. Minecraft tests the
        // full bounding box against block shapes and steps up at most the entity's step height.
        if ((delta.f_82479_ != 0.0 || delta.f_82481_ != 0.0) && blockedAt(nx, y, nz)) {
            if (hasGravity() && onGround && !blockedAt(nx, Math.floor(y) + 1.0, nz)) {
                ny = Math.max(ny, Math.floor(y) + 1.0);
            } else if (!blockedAt(nx, y, z)) {
                nz = z;
            } else if (!blockedAt(x, y, nz)) {
                nx = x;
            } else {
                nx = x;
                nz = z;
            }
        }
        boolean landed = false;
        if (ny < y) {
            for (int by = (int) Math.floor(y); by >= (int) Math.floor(ny); by--) {
                if (isSolidAt(nx, by, nz) && by + 1.0 > ny) {
                    ny = by + 1.0;
                    landed = true;
                    break;
                }
            }
        } else if (ny > y) {
            double head = ny + m_20206_();
            if (isSolidAt(nx, (int) Math.floor(head), nz) && !isSolidAt(nx, (int) Math.floor(y + m_20206_()), nz)) {
                ny = Math.floor(head) - m_20206_();
                deltaMovement = new Vec3(deltaMovement.f_82479_, 0.0, deltaMovement.f_82481_);
            }
        }
        boolean standing = landed || (delta.f_82480_ == 0.0 && isSolidAt(nx, (int) Math.floor(ny - 1.0E-3), nz)
                && ny - Math.floor(ny) < 1.0E-3);
        if (delta.f_82480_ < 0.0 && !landed) {
            fallDistance -= (float) delta.f_82480_;
        }
        m_6034_(nx, ny, nz);
        onGround = standing;
        if (landed) {
            deltaMovement = new Vec3(deltaMovement.f_82479_, 0.0, deltaMovement.f_82481_);
            if (fallDistance > 0.0F) {
                float distance = fallDistance;
                fallDistance = 0.0F;
                m_142535_(distance, 1.0F, m_269291_().m_268989_());
            }
        }
    }

    private boolean blockedAt(double px, double py, double pz) {
        int feet = (int) Math.floor(py + 1.0E-3);
        if (isSolidAt(px, feet, pz)) {
            return true;
        }
        return m_20206_() > 1.0F && isSolidAt(px, feet + 1, pz);
    }

    private boolean isSolidAt(double px, int by, double pz) {
        BlockState state = level.m_8055_(new BlockPos((int) Math.floor(px), by, (int) Math.floor(pz)));
        return state != null && state.m_280296_();
    }

    /** causeFallDamage: plain entities take none. */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    /* ------------------------------------------------------------------ flags */

    /** isInWater. */
    public boolean m_20069_() {
        return wasTouchingWater;
    }

    /** isSwimming. */
    public boolean m_6069_() {
        return swimming;
    }

    /** setSwimming. */
    public void m_20282_(boolean swimming) {
        this.swimming = swimming;
    }

    /** updateSwimming: sprinting in water swims. */
    public void m_5844_() {
        // This starts swimming whenever the entity sprints in a water block at its feet. Minecraft
        // needs the eyes under water to start swimming and only uses in-water to keep swimming
        // going.
        m_20282_(m_20142_() && m_20069_() && !m_20159_());
    }

    /** isSprinting. */
    public boolean m_20142_() {
        return sprinting;
    }

    /** isShiftKeyDown. */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    /** isSilent. */
    public boolean m_20067_() {
        return silent;
    }

    /** isPassenger: nothing rides anything in the stand-in. */
    public boolean m_20159_() {
        return false;
    }

    /** isControlledByLocalInstance: the server side runs the entity. */
    public boolean m_6109_() {
        return level != null && !level.m_5776_();
    }

    /** canFreeze. */
    public boolean m_142079_() {
        // This is always true here, whereas Minecraft returns false for entity types in its
        // freeze-immune tag.
        return true;
    }

    /** isPushable. */
    public boolean m_6094_() {
        return false;
    }

    /** isPushedByFluid. */
    public boolean m_6063_() {
        return true;
    }

    /** canBeCollidedWith. */
    public boolean m_5829_() {
        return false;
    }

    public boolean fireImmune() {
        return m_6095_().fireImmune();
    }

    /* ------------------------------------------------------------------ fire */

    public void setSecondsOnFire(int seconds) {
        // Fire-immune entities are skipped and fire protection is ignored here. Minecraft's
        // setSecondsOnFire sets the ticks whatever the immunity, and for living entities it
        // shortens them by the fire protection enchantment.
        if (!fireImmune()) {
            remainingFireTicks = Math.max(remainingFireTicks, seconds * 20);
        }
    }

    /** clearFire. */
    public void m_20095_() {
        remainingFireTicks = 0;
    }

    /** lavaHurt: sets the entity on fire and burns it. */
    public void m_20093_() {
        if (!fireImmune()) {
            setSecondsOnFire(15);
            m_6469_(m_269291_().source(DamageTypes.f_268434_, null, null), 4.0F);
        }
    }

    /* ------------------------------------------------------------------ ticking */

    /** tick. */
    public void m_8119_() {
        baseTick();
    }

    /** One tick of the state every entity has: old rotation, water, swimming, fire, invulnerability. */
    protected void baseTick() {
        // No lava damage and no below-world removal happen here, unlike Minecraft's baseTick.
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
        this.wasTouchingWater = isWaterAt(m_20183_());
        m_5844_();
        if (remainingFireTicks > 0) {
            if (fireImmune() || wasTouchingWater) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0 && level != null && !level.m_5776_()) {
                    m_6469_(m_269291_().source(DamageTypes.f_268546_, null, null), 1.0F);
                }
                remainingFireTicks--;
            }
        }
        if (f_19802_ > 0) {
            f_19802_--;
        }
    }

    private boolean isWaterAt(BlockPos pos) {
        if (level == null) {
            return false;
        }
        BlockState state = level.m_8055_(pos);
        if (state == null || state.m_60795_()) {
            return false;
        }
        // Any block whose registry path is water counts, whatever its namespace, and waterlogged
        // blocks do not count. Minecraft reads the fluid state instead.
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return key != null && key.m_135815_().equals("water");
    }

    /* ------------------------------------------------------------------ damage and removal */

    /** hurt: plain entities are not damaged. */
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /** isInvulnerableTo: removed entities, and invulnerable ones except against damage that bypasses it. */
    public boolean m_6673_(DamageSource source) {
        return m_213877_() || (invulnerable && !source.m_269533_(DamageTypeTags.f_268738_));
    }

    /** kill: removes the entity. */
    public void m_6074_() {
        m_142687_(RemovalReason.KILLED);
    }

    /** killedEntity: told when this entity killed another one; false stops vanilla follow-ups. */
    public boolean m_214076_(ServerLevel level, LivingEntity killed) {
        return true;
    }

    /** isAlive. */
    public boolean m_6084_() {
        return !m_213877_();
    }

    /** isRemoved. */
    public boolean m_213877_() {
        return removalReason != null;
    }

    /** discard. */
    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** remove(reason): the level drops removed entities; destroyed ones lose their capabilities. */
    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        if (reason.shouldDestroy()) {
            invalidateCaps();
        }
    }

    /* ------------------------------------------------------------------ interaction, sound, drops */

    /** interact: a player's right click on this entity. */
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    /** playSound: heard at the entity's position unless it is silent. */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
        if (!silent && level != null) {
            level.m_6263_(null, x, y, z, sound, getSoundSource(), volume, pitch);
        }
    }

    /** spawnAtLocation: drops the stack as an item entity here (collected instead while drops are captured). */
    @Nullable
    public ItemEntity m_19983_(ItemStack stack) {
        return spawnAtLocation(stack, 0.0F);
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float offsetY) {
        if (stack.m_41619_() || level == null || level.m_5776_()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, x, y + offsetY, z, stack);
        item.m_32010_(10);
        if (captureDrops != null) {
            captureDrops.add(item);
        } else {
            level.m_7967_(item);
        }
        return item;
    }

    /** Forge's captureDrops: starts (non-null) or ends (null) capturing; returns the previous list. */
    @Nullable
    public Collection<ItemEntity> captureDrops(@Nullable Collection<ItemEntity> value) {
        Collection<ItemEntity> previous = captureDrops;
        captureDrops = value;
        return previous;
    }

    /* ------------------------------------------------------------------ save and load */

    /** saveWithoutId: the entity's whole state, subclass data included. */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Position, motion and rotation go under flat keys such as PosX and Yaw, and Fire is
        // written as an int. Minecraft writes Pos, Motion and Rotation lists and Fire as a short,
        // so saves from the two don't read each other.
        tag.m_128347_("PosX", x);
        tag.m_128347_("PosY", y);
        tag.m_128347_("PosZ", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_);
        tag.m_128347_("MotionY", deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128350_("FallDistance", fallDistance);
        tag.m_128405_("Fire", remainingFireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        if (customName != null) {
            // The name is stored as plain text here, whereas Minecraft stores the custom name as a
            // JSON component.
            tag.m_128359_("CustomName", customName.getString());
        }
        if (customNameVisible) {
            tag.m_128379_("CustomNameVisible", true);
        }
        if (silent) {
            tag.m_128379_("Silent", true);
        }
        if (noGravity) {
            tag.m_128379_("NoGravity", true);
        }
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.copy());
        }
        CompoundTag caps = serializeCaps();
        if (caps != null && !caps.isEmpty()) {
            tag.m_128365_("ForgeCaps", caps);
        }
        m_7380_(tag);
        return tag;
    }

    /** load: reads what saveWithoutId wrote. */
    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
        this.xo = x;
        this.yo = y;
        this.zo = z;
        // Motion is read as saved here, whereas Minecraft's load zeroes any motion component above
        // 10 in magnitude.
        m_20334_(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        m_146922_(tag.m_128457_("Yaw"));
        m_146926_(tag.m_128457_("Pitch"));
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
        this.fallDistance = tag.m_128457_("FallDistance");
        this.remainingFireTicks = tag.m_128451_("Fire");
        this.onGround = tag.m_128471_("OnGround");
        this.invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) {
            this.uuid = tag.m_128342_("UUID");
        }
        this.customName = tag.m_128441_("CustomName") ? Component.m_237113_(tag.m_128461_("CustomName")) : null;
        this.customNameVisible = tag.m_128471_("CustomNameVisible");
        this.silent = tag.m_128471_("Silent");
        this.noGravity = tag.m_128471_("NoGravity");
        if (tag.m_128441_("ForgeData")) {
            this.persistentData = tag.m_128469_("ForgeData").copy();
        }
        if (tag.m_128441_("ForgeCaps")) {
            deserializeCaps(tag.m_128469_("ForgeCaps"));
        }
        m_7378_(tag);
    }

    /** addAdditionalSaveData: subclasses write their own fields. */
    public void m_7380_(CompoundTag tag) {
    }

    /** readAdditionalSaveData: subclasses read their own fields. */
    public void m_7378_(CompoundTag tag) {
    }

    @Override
    public String toString() {
        String name = m_7755_() == null ? getClass().getSimpleName() : m_7755_().getString();
        return String.format("%s['%s'/%d, x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(), name, id, x, y, z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Entity other && other.id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
