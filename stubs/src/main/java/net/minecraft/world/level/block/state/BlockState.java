// Stand-in for Minecraft's BlockState: a block with one value per property; the states of a block are shared instances.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.LootParams;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    /** getBlock. */
    public Block m_60734_() {
        return owner;
    }

    /** isAir. */
    public boolean m_60795_() {
        return owner.properties().isAir();
    }

    /** setValue: the shared state of the same block with this property changed. */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (!property.m_6908_().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        Map<Property<?>, Comparable<?>> wanted = new HashMap<>(values);
        wanted.put(property, value);
        for (BlockState state : owner.m_49965_().m_61056_()) {
            if (state.values.equals(wanted)) {
                return state;
            }
        }
        throw new IllegalStateException("No state of " + owner + " with " + wanted);
    }

    /** canSurvive. */
    public boolean m_60710_(LevelReader level, BlockPos pos) {
        return owner.m_7898_(this, level, pos);
    }

    /** updateShape. */
    public BlockState m_60728_(Direction direction, BlockState neighbour, LevelAccessor level, BlockPos pos,
                               BlockPos neighbourPos) {
        return owner.m_7417_(this, direction, neighbour, level, pos, neighbourPos);
    }

    /** Forge's getSoundType(level, pos, entity). */
    public SoundType getSoundType(LevelReader level, BlockPos pos, @Nullable Entity entity) {
        return owner.getSoundType(this, level, pos, entity);
    }

    /** use: the block's own answer to a right click. */
    public net.minecraft.world.InteractionResult m_60664_(net.minecraft.world.level.Level level,
            net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand,
            net.minecraft.world.phys.BlockHitResult hit) {
        return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit);
    }

    /** getDrops. */
    public List<ItemStack> m_287290_(LootParams.Builder params) {
        return owner.m_49635_(this, params);
    }

    /** blocksMotion: every non-air block with collision blocks movement here. */
    public boolean m_280296_() {
        return !m_60795_() && owner.properties().hasCollision();
    }

    /** isFaceSturdy: full opaque blocks are sturdy on every face. */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        // The level, position and face are ignored, as is any shape a block gives through m_5940_,
        // whereas Minecraft tests the block's support shape on that face, so partial blocks
        // differ.
        return m_280296_() && owner.properties().canOcclude();
    }

    @Override
    public String toString() {
        if (values.isEmpty()) {
            return "Block{" + owner + "}";
        }
        // The values come from Map.copyOf in StateDefinition, which keeps no order, so properties
        // can print in any order and each value prints through its own toString, not through the
        // property's m_6940_ as in Minecraft.
        return "Block{" + owner + "}[" + values.entrySet().stream()
                .map(e -> e.getKey().m_61708_() + "=" + e.getValue())
                .collect(Collectors.joining(",")) + "]";
    }
}
