package com.calnotia.aylelrpgpets.compat.leveling;

import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.api.NpcNotorietyGaugeRenderer;
import com.calnotia.aylelrpgleveling.api.client.NpcNotorietyPagePanel;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Client twin of {@link LevelingPetMasterNotorietyCompat}: draws the
 * pet-master notoriety gauge and owns the NPC notoriety page panel, all
 * through the notoriety API.
 */
public final class LevelingPetMasterNotorietyClientCompat {

    /** Height reserved for the gauge. */
    public static int gaugeHeight() {
        return 34;
    }

    /** Draw the gauge into a {@code width} band at (x, y) from the client cache. */
    public static void renderGauge(GuiGraphics g, Font font, int x, int y, int width) {
        // Uses the client-side notoriety for the same NPC_TYPE that the server side awards.
        NpcNotorietyGaugeRenderer.render(g, font, x, y, width,
                CalnotiaRPGAPI.getClientNpcNotoriety(LevelingPetMasterNotorietyCompat.NPC_TYPE));
    }

    private static NpcNotorietyPagePanel panel;

    /**
     * Created on first use and then reused, so the same panel instance serves every open, render
     * and click.
     */
    private static NpcNotorietyPagePanel panel() {
        if (panel == null) {
            panel = new NpcNotorietyPagePanel(LevelingPetMasterNotorietyCompat.NPC_TYPE,
                    Component.m_237115_("gui.aylelrpgpets.notoriety_page.npc"));
        }
        return panel;
    }

    public static void openPage() {
        panel().open();
    }

    public static void renderPage(GuiGraphics g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        panel().render(g, font, x, y, w, h, mouseX, mouseY);
    }

    public static boolean clickPage(double mouseX, double mouseY) {
        return panel().mouseClicked(mouseX, mouseY);
    }

    private LevelingPetMasterNotorietyClientCompat() {}
}
