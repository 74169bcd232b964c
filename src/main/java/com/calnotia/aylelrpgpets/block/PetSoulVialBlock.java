/*
 * Defines the placed vial block that holds a pet soul item, and registers both the block and its
 * block entity type under the aylelrpgpets namespace. placeFromSoul checks that the spot is valid,
 * sets the block on the server and fires Forge's placement event, which can undo it. It then gives
 * a one-item copy of the held stack to the PetSoulVialBlockEntity and shrinks the hand stack. The
 * stored stack is what drops and what pick-block returns, so breaking the vial gives the soul
 * back. The vial needs centre support on the block below and becomes air when that support goes.
 */
package com.calnotia.aylelrpgpets.block;

import com.calnotia.aylelrpgpets.item.PetSoulItem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * Fiole posée par terre, contenant une PetSoul.
 *
 * <p>La pose depuis une PetSoul passe par {@link #placeFromSoul(UseOnContext)}.</p>
 */
public class PetSoulVialBlock extends BaseEntityBlock {

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "aylelrpgpets");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "aylelrpgpets");

    /**
     * Built with the no-argument constructor when the deferred register creates its entries.
     */
    public static final RegistryObject<PetSoulVialBlock> VIAL = BLOCKS.register(
            "pet_soul_vial", PetSoulVialBlock::new);

    /**
     * VIAL.get() sits inside the supplier, so it is only resolved when the type is created, after
     * the block exists. null is passed where a data-fixer type would go.
     */
    public static final RegistryObject<BlockEntityType<PetSoulVialBlockEntity>> VIAL_ENTITY =
            BLOCK_ENTITIES.register("pet_soul_vial", () ->
                    BlockEntityType.Builder.m_155273_(PetSoulVialBlockEntity::new, VIAL.get()).m_58966_(null));

    /** Direction frontale. */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /** Forme de la fiole, hauteur 15/16. */
    private static final VoxelShape SHAPE = Block.m_49796_(4.5, 0, 4.5, 11.5, 15, 11.5);

    /** Niveau de lumière émis. */
    private static final int LIGHT_LEVEL = 5;

    public PetSoulVialBlock() {
        // Strength 0.3 and glass sounds make the vial break quickly, and the light level is a
        // constant 5 whatever the state. No occlusion keeps the faces of neighbouring blocks drawn
        // around the thin model. Pistons destroy the vial instead of pushing it.
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(net.minecraft.world.level.material.MapColor.f_283889_)
                .m_60978_(0.3f)
                .m_60918_(SoundType.f_56744_) // VERRE
                .m_60953_(state -> LIGHT_LEVEL)
                .m_60955_()
                .m_278166_(PushReaction.DESTROY));
        // Faces south by default; the placement method below overrides this.
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.SOUTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Facing is the opposite of the placer's horizontal look direction, so the front of the
        // vial turns toward the player. For example, a player looking north places a vial facing
        // south.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // The animated entity render shape leaves the static block model out, so the vial is drawn
        // by the block entity's renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same centred box for every facing: 7 pixels across in x and z (4.5 to 11.5) and 15
        // pixels high.
        return SHAPE;
    }

    /** Repose sur n'importe quelle face supérieure pleine au centre. */
    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Asks whether the block below can support something at the centre of its top face, so a
        // vial can neither float nor stand on a face without centre support.
        return Block.m_49863_(level, pos.m_7495_(), Direction.UP);
    }

    /** Casse la fiole si la face en dessous est enlevée. */
    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbour,
                              net.minecraft.world.level.LevelAccessor level,
                              BlockPos pos, BlockPos neighbourPos) {
        // Only a change on the down side can remove the support, so updates from other sides skip
        // the survival check.
        if (direction == Direction.DOWN && !this.m_7898_(state, level, pos)) {
            // Returning air removes the vial once its support is gone.
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, direction, neighbour, level, pos, neighbourPos);
    }

    /* ------------------------------------------------------------------
     *  Block entity
     * ------------------------------------------------------------------ */

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new PetSoulVialBlockEntity(pos, state);
    }

    /** Butin : la fiole cassée rend la PetSoul qu'elle contient. */
    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        // The block entity comes from the loot parameters. Its stack is copied, so the dropped
        // item and the block entity never share one instance. An empty vial drops nothing, not
        // even a vial.
        BlockEntity be = params.m_287159_(LootContextParams.f_81462_);
        if (be instanceof PetSoulVialBlockEntity vial && !vial.getSoul().m_41619_()) {
            return List.of(vial.getSoul().m_41777_());
        }
        return List.of();
    }

    @Override
    public ItemStack getCloneItemStack(BlockState state, HitResult target, BlockGetter level,
                                       BlockPos pos, Player player) {
        // Pick-block gives a copy of the soul rather than a vial item, and an empty stack for an
        // empty vial.
        if (level.m_7702_(pos) instanceof PetSoulVialBlockEntity vial && !vial.getSoul().m_41619_()) {
            return vial.getSoul().m_41777_();
        }
        return ItemStack.f_41583_;
    }

    /* ------------------------------------------------------------------
     *  Pose depuis une PetSoul
     * ------------------------------------------------------------------ */

    /**
     * Pose une <code>VIAL</code> à l'endroit clické, lui transfère la PetSoul
     * de l'item main, et consomme l'item.
     *
     * @return <ul>
     *   <li>{@link InteractionResult#SUCCESS} côté client si la pose est possible ;</li>
     *   <li>{@link InteractionResult#CONSUME} côté serveur une fois la fiole posée ;</li>
     *   <li>{@link InteractionResult#FAIL} si la pose est impossible ou annulée ;</li>
     *   <li>{@link InteractionResult#PASS} si l'item n'est pas une PetSoulItem.</li>
     * </ul>
     */
    public static InteractionResult placeFromSoul(UseOnContext use) {
        ItemStack stack = use.m_43722_();
        // Other items pass, so other use handlers can still act on them.
        if (!(stack.m_41720_() instanceof PetSoulItem)) return InteractionResult.PASS;

        // The context works out the target position: the clicked block when it is replaceable,
        // otherwise the neighbour on the clicked face. Placement fails when that spot cannot take
        // a block.
        BlockPlaceContext ctx = new BlockPlaceContext(use);
        if (!ctx.m_7059_()) return InteractionResult.FAIL;

        Level level = ctx.m_43725_();
        BlockPos pos = ctx.m_8083_();
        Block block = VIAL.get();
        // Checks on both sides that the vial could stand there before anything in the world
        // changes.
        BlockState state = block.m_5573_(ctx);
        if (state == null || !state.m_60710_(level, pos)) return InteractionResult.FAIL;

        // The client stops here with success, so the hand swings. Only the server sets the block
        // and uses up the item.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        Player player = ctx.m_43723_();
        // The snapshot is taken before the block is set, so a cancelled event can put back the
        // block that was there before.
        BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, pos);
        // Flag 11 updates neighbours, sends the change to clients and forces a re-render.
        if (!level.m_7731_(pos, state, 11)) return InteractionResult.FAIL;

        // Hook événementiel Forge : permet aux mods de protection d'annuler.
        if (player != null
                && net.minecraftforge.event.ForgeEventFactory.onBlockPlace(player, snapshot, Direction.UP)) {
            // Restores the old block with force and without notifying neighbours. The hand stack
            // has not been touched yet, so the player keeps the soul.
            snapshot.restore(true, false);
            return InteractionResult.FAIL;
        }

        // The block entity exists once setBlock has succeeded. It gets a one-item copy, so the
        // rest of the hand stack stays a separate stack.
        if (level.m_7702_(pos) instanceof PetSoulVialBlockEntity vial) {
            vial.setSoul(stack.m_255036_(1));
        }

        net.minecraft.world.level.block.SoundType st = state.getSoundType(level, pos, player);
        // Volume is (v + 1) / 2 and pitch is 0.8 times the sound type's pitch; for example volume
        // 1.0 stays 1.0 and pitch 1.0 becomes 0.8. The null player lets every nearby player hear
        // it, the placer included.
        level.m_5594_(null, pos, st.m_56777_(), SoundSource.BLOCKS,
                (st.m_56773_() + 1f) / 2f, st.m_56774_() * 0.8f);
        // Emits a game event at the new block, with the player and the placed state as its
        // context.
        level.m_220407_(net.minecraft.world.level.gameevent.GameEvent.f_157797_,
                pos, net.minecraft.world.level.gameevent.GameEvent.Context.m_223719_(player, state));

        // A player whose abilities allow instant building keeps the item. When the context has no
        // player, the item is always used up.
        if (player == null || !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        // On the server, CONSUME reports that the use happened, without asking for a second hand
        // swing.
        return InteractionResult.CONSUME;
    }

}
