// Stand-in for the Leveling mod's grimoire page contract: one tab of the grimoire, drawn on a left and a right page.
package com.calnotia.aylelrpgleveling.api;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public interface IGrimoirePage {

    /** Receives the page's buttons and converts logical page coordinates to screen space. */
    interface GrimoireWidgetCollector {
        void add(GrimoireButton button);

        /** Asks the grimoire to collect the page's widgets again. */
        void requestRebuild();

        int toScreenX(int logicalX);

        int toScreenY(int logicalY);

        int toScreenSize(int logicalSize);
    }

    String getTabId();

    Component getTabTitle();

    default int getSortOrder() { return 1000; }

    default ResourceLocation getTabIcon() { return null; }

    default int getTabIconSize() { return 16; }

    default int getSheetCount() { return 1; }

    default void onTabOpened() {}

    default void setScreenTransform(float drawX, float drawY, float scale) {}

    void renderLeft(GuiGraphics g, int sheet, int lx, int winY, int leftW, int winH);

    void renderRight(GuiGraphics g, int sheet, int rx, int winY, int rightW, int winH);

    default void renderOverlay(GuiGraphics g, int sheet, int winY, int leftW, int rightW, int winH,
                               int lmx, int lmy) {}

    default void collectWidgets(int sheet, GrimoireWidgetCollector collector) {}

    default boolean mouseClicked(double mx, double my, int button, int sheet) { return false; }

    default boolean mouseScrolled(double mx, double my, double delta, int sheet) { return false; }
}
