// Stand-in for Minecraft's InventoryScreen: the entity-preview helpers GUIs call; the entity is recorded, not drawn.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;

public final class InventoryScreen {

    /** An entity at (x, y) looking toward the mouse. */
    public static void m_274545_(GuiGraphics graphics, int x, int y, int scale, float mouseX, float mouseY,
                                 LivingEntity entity) {
        graphics.recordEntity(entity, x, y);
    }

    /** An entity at (x, y) with the given pose and camera rotations. */
    public static void m_280432_(GuiGraphics graphics, int x, int y, int scale, Quaternionf pose,
                                 Quaternionf cameraOrientation, LivingEntity entity) {
        graphics.recordEntity(entity, x, y);
    }

    private InventoryScreen() {
    }
}
