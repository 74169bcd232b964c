// Stand-in for Minecraft's MenuType: the kind of a menu and the factory of its client-side copy.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    /** GENERIC_9x3: the chest menu; its client copy starts over 27 empty slots. */
    public static final MenuType<ChestMenu> f_39957_ = new MenuType<>((id, inventory) -> new ChestMenu(id, inventory,
            net.minecraft.core.NonNullList.withSize(27, net.minecraft.world.item.ItemStack.f_41583_), player -> true));

    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    /** create. */
    public T m_39985_(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory);
    }

    /** Internal: the factory (Forge's menu factories read extra data through it). */
    public MenuSupplier<T> supplier() {
        return constructor;
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
