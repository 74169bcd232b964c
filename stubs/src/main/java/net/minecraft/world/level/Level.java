// Stand-in for Minecraft's Level: holds entities, block states (flat stone/grass ground below y=64)
// and block entities, ticks them, and answers the entity and block queries the mod makes.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("the_end"));

    /** Top of the flat ground: blocks below this y are stone, this y is grass, above is air. */
    public static final int GROUND_TOP_Y = 63;

    public final boolean f_46443_;
    public final RandomSource f_46441_;

    private final ResourceKey<Level> dimension;
    /** Shared between a server level and the client level that views it. */
    private final WorldData data;

    /** The entity, block and time data of one level; a client view shares its server level's data. */
    protected static final class WorldData {
        final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
        final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
        final Map<BlockPos, BlockState> blocks = new HashMap<>();
        final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
        long gameTime;
        long dayTime;
    }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
        this.f_46441_ = RandomSource.m_216327_();
        this.data = new WorldData();
    }

    /** A view of another level's entities and blocks (used by the client level). */
    protected Level(Level viewed, boolean isClientSide) {
        this.dimension = viewed.dimension;
        this.f_46443_ = isClientSide;
        this.f_46441_ = RandomSource.m_216327_();
        this.data = viewed.data;
    }

    /** dimension. */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    @Override
    public RandomSource m_213780_() {
        return f_46441_;
    }

    @Override
    public long m_46467_() {
        return data.gameTime;
    }

    /** isDay: the first half of the 24000-tick day. */
    public boolean m_46461_() {
        long t = data.dayTime % 24000L;
        return t < 13000L || t > 23000L;
    }

    @Override
    public Difficulty m_46791_() {
        return Difficulty.NORMAL;
    }

    @Override
    @Nullable
    public MinecraftServer m_7654_() {
        return null;
    }

    @Override
    public void close() {
    }

    /* ------------------------------------------------------------------ ticking */

    /** Internal: one game tick: counts time, ticks every entity and block entity, drops removed entities. */
    public void tick() {
        data.gameTime++;
        data.dayTime++;
        for (Entity entity : new ArrayList<>(data.entitiesById.values())) {
            if (entity.m_213877_()) {
                continue;
            }
            entity.f_19797_++;
            entity.m_8119_();
        }
        removeDiscardedEntities();
        for (BlockEntity blockEntity : new ArrayList<>(data.blockEntities.values())) {
            if (!blockEntity.m_58901_()) {
                blockEntity.tickInternal();
            }
        }
    }

    /** Internal: forgets entities that were removed (killed, discarded, changed dimension). */
    public void removeDiscardedEntities() {
        data.entitiesById.values().removeIf(Entity::m_213877_);
        data.entitiesByUuid.values().removeIf(Entity::m_213877_);
    }

    /* ------------------------------------------------------------------ entities */

    /** addFreshEntity: posts EntityJoinLevelEvent; a cancelled event keeps the entity out. */
    @Override
    public boolean m_7967_(Entity entity) {
        if (entity == null || entity.m_213877_()) {
            return false;
        }
        if (data.entitiesByUuid.containsKey(entity.m_20148_())) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        addEntityDirectly(entity);
        return true;
    }

    /** Internal: adds an entity without firing events (the caller fired them). */
    public void addEntityDirectly(Entity entity) {
        data.entitiesById.put(entity.m_19879_(), entity);
        data.entitiesByUuid.put(entity.m_20148_(), entity);
    }

    /** Internal: takes an entity out of this level (without removing it from the game). */
    public void removeEntityDirectly(Entity entity) {
        data.entitiesById.remove(entity.m_19879_());
        data.entitiesByUuid.remove(entity.m_20148_());
    }

    /** Internal: every entity currently in the level, in insertion order. */
    public List<Entity> allEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : data.entitiesById.values()) {
            if (!entity.m_213877_()) {
                out.add(entity);
            }
        }
        return out;
    }

    /** getEntity by id. */
    @Nullable
    public Entity m_6815_(int id) {
        Entity entity = data.entitiesById.get(id);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    /** Internal: entity by UUID (ServerLevel exposes it as getEntity(UUID)). */
    @Nullable
    protected Entity entityByUuid(UUID uuid) {
        Entity entity = uuid == null ? null : data.entitiesByUuid.get(uuid);
        return entity == null || entity.m_213877_() ? null : entity;
    }

    /** players. */
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity instanceof Player player) {
                out.add(player);
            }
        }
        return out;
    }

    /** getPlayerByUUID. */
    @Nullable
    public Player m_46003_(UUID uuid) {
        return entityByUuid(uuid) instanceof Player player ? player : null;
    }

    /** getNearestPlayer(x, y, z, maxDistance, predicate); a negative distance means no limit. */
    @Nullable
    public Player m_5788_(double x, double y, double z, double maxDistance, @Nullable Predicate<Entity> predicate) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player player : m_6907_()) {
            if (predicate != null && !predicate.test(player)) {
                continue;
            }
            double sq = player.m_20275_(x, y, z);
            if ((maxDistance < 0.0 || sq < maxDistance * maxDistance) && sq < bestSq) {
                bestSq = sq;
                best = player;
            }
        }
        return best;
    }

    /** getNearestPlayer(entity, maxDistance), spectators excluded. */
    @Nullable
    public Player m_45930_(Entity entity, double maxDistance) {
        return m_5788_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), maxDistance,
                e -> !e.m_5833_());
    }

    /** getEntitiesOfClass(class, box, predicate). */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (type.isInstance(entity) && entity.m_20191_().intersects(box)) {
                T typed = type.cast(entity);
                if (predicate.test(typed)) {
                    out.add(typed);
                }
            }
        }
        return out;
    }

    /** getEntities(except, box, predicate). */
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : allEntities()) {
            if (entity != except && entity.m_20191_().intersects(box) && predicate.test(entity)) {
                out.add(entity);
            }
        }
        return out;
    }

    /** getEntities(except, box). */
    public List<Entity> m_45933_(@Nullable Entity except, AABB box) {
        return m_6249_(except, box, e -> true);
    }

    /** noCollision(entity, box): no solid block inside the box. */
    public boolean m_45756_(@Nullable Entity entity, AABB box) {
        int x0 = (int) Math.floor(box.minX);
        int y0 = (int) Math.floor(box.minY);
        int z0 = (int) Math.floor(box.minZ);
        int x1 = (int) Math.ceil(box.maxX) - 1;
        int y1 = (int) Math.ceil(box.maxY) - 1;
        int z1 = (int) Math.ceil(box.maxZ) - 1;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    if (m_8055_(new BlockPos(x, y, z)).m_280296_()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** broadcastEntityEvent: the client-side effects of entity events are not shown here. */
    public void m_7605_(Entity entity, byte event) {
    }

    /* ------------------------------------------------------------------ blocks */

    /** Internal: the block a position holds when nothing was set there (the flat ground). */
    protected BlockState groundState(BlockPos pos) {
        int y = pos.m_123342_();
        if (y < GROUND_TOP_Y) {
            return Blocks.f_50069_.m_49966_();
        }
        if (y == GROUND_TOP_Y) {
            return Blocks.f_50440_.m_49966_();
        }
        return Blocks.f_50016_.m_49966_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = data.blocks.get(pos);
        return state != null ? state : groundState(pos);
    }

    /** Internal: the blocks set in this level over the flat ground, by position. */
    public Map<BlockPos, BlockState> placedBlocks() {
        return java.util.Collections.unmodifiableMap(data.blocks);
    }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        return data.blockEntities.get(pos);
    }

    /** setBlock: stores the state, creates/removes block entities, updates neighbour shapes unless flag 16. */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockPos key = pos.immutable();
        BlockState old = m_8055_(key);
        if (old.equals(state)) {
            return false;
        }
        data.blocks.put(key, state);
        BlockEntity oldEntity = data.blockEntities.get(key);
        if (oldEntity != null && old.m_60734_() != state.m_60734_()) {
            oldEntity.m_7651_();
            data.blockEntities.remove(key);
            oldEntity = null;
        }
        if (state.m_60734_() instanceof EntityBlock entityBlock) {
            if (oldEntity == null) {
                BlockEntity created = entityBlock.m_142194_(key, state);
                if (created != null) {
                    created.m_142339_(this);
                    data.blockEntities.put(key, created);
                }
            } else {
                oldEntity.m_155250_(state);
            }
        }
        if ((flags & 16) == 0) {
            updateNeighbourShapes(key, state, flags);
        }
        return true;
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbourPos = pos.m_121945_(direction);
            BlockState neighbour = m_8055_(neighbourPos);
            if (neighbour.m_60795_()) {
                continue;
            }
            BlockState updated = neighbour.m_60728_(direction.m_122424_(), state, this, neighbourPos, pos);
            if (updated.equals(neighbour)) {
                continue;
            }
            if (updated.m_60795_()) {
                m_46961_(neighbourPos, (flags & 32) == 0);
            } else {
                m_7731_(neighbourPos, updated, flags & ~1);
            }
        }
    }

    @Override
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (isMoving ? 64 : 0));
    }

    /** destroyBlock: drops the block's items when asked, then sets air. */
    @Override
    public boolean m_46961_(BlockPos pos, boolean dropBlock) {
        return m_7740_(pos, dropBlock, null, 512);
    }

    /** destroyBlock(pos, drop, breaker, recursion). */
    public boolean m_7740_(BlockPos pos, boolean dropBlock, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        if (dropBlock && !f_46443_) {
            BlockEntity blockEntity = m_7702_(pos);
            for (ItemStack drop : Block.dropsOf(state, this, pos, blockEntity, breaker, ItemStack.f_41583_)) {
                dropItem(pos, drop);
            }
        }
        m_46796_(2001, pos, 0);
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** Internal: spawns an item entity for a dropped stack at the centre of a block. */
    public void dropItem(BlockPos pos, ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }
        ItemEntity item = new ItemEntity(this, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack);
        m_7967_(item);
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = GROUND_TOP_Y;
        for (Map.Entry<BlockPos, BlockState> entry : data.blocks.entrySet()) {
            BlockPos p = entry.getKey();
            if (p.m_123341_() == x && p.m_123343_() == z && !entry.getValue().m_60795_() && p.m_123342_() > top) {
                top = p.m_123342_();
            }
        }
        return top + 1;
    }

    /** sendBlockUpdated: the client views the same level, nothing to send. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /* ------------------------------------------------------------------ sounds, particles, events */

    /** playSound at a block: accepted, nothing is heard. */
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** playSound at a position: accepted, nothing is heard. */
    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source,
                        float volume, float pitch) {
    }

    /** addParticle: accepted, nothing is drawn. */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** levelEvent: accepted, nothing is shown. */
    public void m_46796_(int type, BlockPos pos, int data) {
    }

    /** gameEvent: accepted, nothing listens. */
    public void m_220407_(GameEvent event, BlockPos pos, GameEvent.Context context) {
    }
}
