// Stand-in for Minecraft's ChestBlockEntity: a chest's 27 slots and, until it is first opened, the loot table that fills them.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public class ChestBlockEntity extends BlockEntity implements MenuProvider {
    public static final int SIZE = 27;
    /** BlockEntityType.CHEST. */
    public static final BlockEntityType<ChestBlockEntity> TYPE =
            BlockEntityType.Builder.m_155273_(ChestBlockEntity::new, Blocks.f_50087_).m_58966_(null);

    private final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.f_41583_);
    @Nullable
    private ResourceLocation lootTable;
    private long lootTableSeed;

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(TYPE, pos, state);
    }

    /** setLootTable: the table rolled at the first opening (seed 0: the level's random). */
    public void m_59626_(ResourceLocation table, long seed) {
        this.lootTable = table;
        this.lootTableSeed = seed;
    }

    /** unpackLootTable: rolls the table once (origin: the chest, this entity: the player) into random empty slots. */
    public void m_59640_(@Nullable Player player) {
        if (lootTable == null || !(f_58857_ instanceof ServerLevel level)) return;
        ResourceLocation table = lootTable;
        lootTable = null;
        LootParams params = new LootParams.Builder(level)
                .m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(f_58858_))
                .m_287289_(LootContextParams.f_81455_, player)
                .build();
        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < SIZE; i++) if (items.get(i).m_41619_()) free.add(i);
        for (ItemStack stack : LootDataManager.getLootTable(table).getRandomItems(params, lootTableSeed)) {
            if (free.isEmpty()) break;
            items.set(free.remove(level.m_213780_().m_188503_(free.size())), stack);
        }
        m_6596_();
    }

    /** Internal: the chest's slots (shared with the menu that shows them). */
    public NonNullList<ItemStack> items() {
        return items;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.chest");
    }

    /** createMenu: the first opening fills the chest from its loot table. */
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        m_59640_(player);
        return new ChestMenu(containerId, inventory, items, p -> !m_58901_());
    }
}
