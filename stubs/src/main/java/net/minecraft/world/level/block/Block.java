// Stand-in for Minecraft's Block: a block kind with its state definition, default state and drops.
package net.minecraft.world.level.block;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour implements ItemLike {
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.create(BlockState::new);
        m_49959_(this.f_49792_.m_61090_());
    }

    /** createBlockStateDefinition: subclasses add their properties. */
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    /** registerDefaultState. */
    protected final void m_49959_(BlockState state) {
        this.defaultBlockState = state;
    }

    /** defaultBlockState. */
    public final BlockState m_49966_() {
        return defaultBlockState;
    }

    /** getStateDefinition. */
    public StateDefinition<Block, BlockState> m_49965_() {
        return f_49792_;
    }

    /** getStateForPlacement. */
    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_();
    }

    /** box: a shape from pixel coordinates (0..16). */
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** canSupportCenter: the block at pos offers a solid face in that direction. */
    public static boolean m_49863_(LevelReader level, BlockPos pos, Direction direction) {
        // Uses the three-argument face test, whereas the game checks for center support and
        // refuses the down face of blocks tagged as having an unstable bottom center.
        BlockState state = level.m_8055_(pos);
        return state.m_60783_(level, pos, direction);
    }

    /** asItem: the registered item with the same id as this block, or air. */
    @Override
    public Item m_5456_() {
        // Looks the item up by the block's own id, so a block whose item has another id gets air;
        // the game instead returns whatever item registered itself for this block.
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(this);
        if (key != null) {
            Item item = ForgeRegistries.ITEMS.getValue(key);
            if (item != null) {
                return item;
            }
        }
        return Items.f_41852_;
    }

    /** Forge's getSoundType(state, level, pos, entity). */
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, @Nullable Entity entity) {
        return f_60439_.soundType();
    }

    /** Forge's getCloneItemStack (pick block). */
    public ItemStack getCloneItemStack(BlockState state, HitResult target, BlockGetter level, BlockPos pos,
                                       Player player) {
        return new ItemStack(m_5456_());
    }

    /** Internal: the drops of a broken block, from getDrops with origin, state, block entity and tool. */
    public static List<ItemStack> dropsOf(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                          @Nullable Entity breaker, ItemStack tool) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return List.of();
        }
        LootParams.Builder params = new LootParams.Builder(serverLevel)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(pos))
                .m_287286_(LootContextParams.f_81463_, tool)
                .m_287289_(LootContextParams.f_81455_, breaker)
                .m_287289_(LootContextParams.f_81462_, blockEntity)
                .m_287286_(LootContextParams.f_81461_, state);
        return state.m_287290_(params);
    }

    @Override
    public String toString() {
        // Returns the bare id, or the class name when the block is not registered, where the game
        // returns the id wrapped as Block{...}.
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(this);
        return key == null ? getClass().getSimpleName() : key.toString();
    }
}
