// Stand-in for Minecraft's MenuScreens: which screen opens for which menu type, and opening it for a menu.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public final class MenuScreens {

    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    static {
        m_96206_(MenuType.f_39957_, net.minecraft.client.gui.screens.inventory.ContainerScreen::new);
    }

    /** register: binds a menu type to the screen built for it. */
    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        if (SCREENS.containsKey(type)) {
            throw new IllegalStateException("Duplicate screen registration for " + type);
        }
        SCREENS.put(type, constructor);
    }

    /** Builds the screen registered for the menu's type and shows it; false when none is registered. */
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> boolean openScreen(MenuType<?> type, M menu, Inventory inventory,
                                                                      Component title) {
        ScreenConstructor<M, ?> constructor = (ScreenConstructor<M, ?>) SCREENS.get(type);
        if (constructor == null) {
            return false;
        }
        Minecraft.m_91087_().m_91152_(constructor.create(menu, inventory, title));
        return true;
    }

    /** Builds a screen for a menu. */
    @FunctionalInterface
    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
        U create(M menu, Inventory inventory, Component title);
    }

    private MenuScreens() {
    }
}
