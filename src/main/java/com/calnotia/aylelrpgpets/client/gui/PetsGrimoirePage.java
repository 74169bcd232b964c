/*
 * Presents the pets grimoire as a single-sheet IGrimoirePage tab by forwarding each call to the
 * shared PetsGrimoireRenderer.INSTANCE. The sheet argument is ignored throughout, which matches
 * getSheetCount returning 1. Widget building turns the renderer's logical button specs into
 * screen-space buttons through the collector. The renderer singleton is also used by the
 * standalone screen, so collectWidgets rebinds its rebuild callback to this tab's collector on
 * every call.
 */
package com.calnotia.aylelrpgpets.client.gui;

import com.calnotia.aylelrpgleveling.api.GrimoireButton;
import com.calnotia.aylelrpgleveling.api.IGrimoirePage;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Adapts {@link PetsGrimoireRenderer} to Skills' {@link IGrimoirePage} tab.
 */
@OnlyIn(Dist.CLIENT)
public class PetsGrimoirePage implements IGrimoirePage {

    /**
     * Only instance, since the constructor is private.
     */
    public static final PetsGrimoirePage INSTANCE = new PetsGrimoirePage();

    private PetsGrimoirePage() {}

    private PetsGrimoireRenderer renderer() { return PetsGrimoireRenderer.INSTANCE; }

    @Override public String getTabId()             { return "pets"; }
    @Override public int    getSortOrder()         { return 300; }

    // Tab header: icon + localized title
    @Override public ResourceLocation getTabIcon() {
        return PetsGrimoireRenderer.TAB_ICON;
    }
    @Override public int getTabIconSize() { return 128; }

    @Override public Component getTabTitle() {
        return Component.m_237115_("aylelrpgpets.grimoire.tab");
    }

    @Override public int getSheetCount()           { return 1; }

    @Override public void onTabOpened()            { renderer().onOpened(); }

    @Override
    public void setScreenTransform(float drawX, float drawY, float scale) {
        renderer().setScreenTransform(drawX, drawY, scale);
    }

    @Override
    public void renderLeft(GuiGraphics g, int sheet, int lx, int winY, int leftW, int winH) {
        renderer().renderLeft(g, lx, winY, leftW, winH);
    }

    @Override
    public void renderRight(GuiGraphics g, int sheet, int rx, int winY, int rightW, int winH) {
        renderer().renderRight(g, rx, winY, rightW, winH);
    }

    /**
     * The overlay gets the left page width and the mouse position already in logical units;
     * rightW, winH and sheet are not passed on.
     */
    @Override
    public void renderOverlay(GuiGraphics g, int sheet, int winY, int leftW, int rightW, int winH, int lmx, int lmy) {
        renderer().renderOverlay(g, winY, leftW, lmx, lmy);
    }

    @Override
    public void collectWidgets(int sheet, IGrimoirePage.GrimoireWidgetCollector collector) {
        // Route the renderer's widget rebuild requests through the collector.
        renderer().setRebuildRequester(collector::requestRebuild);
        // Specs are read fresh on every call, so the buttons follow the renderer's current list;
        // each click lambda ignores its button and runs the spec's action.
        for (PetsGrimoireRenderer.ButtonSpec spec : renderer().getButtonSpecs()) {
            collector.add(new GrimoireButton(
                collector.toScreenX(spec.logicalX()), collector.toScreenY(spec.logicalY()),
                collector.toScreenSize(spec.w()), collector.toScreenSize(spec.h()),
                spec.label(), btn -> spec.action().run()
            ));
        }
    }

    /**
     * Clicks and scrolls reach the renderer with the coordinates as given, and a true result stops
     * further handling by the host.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button, int sheet) {
        return renderer().mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double delta, int sheet) {
        return renderer().mouseScrolled(mx, my, delta);
    }
}
