// Stand-in for the Leveling mod's notoriety gauge: draws the level and a bar filled by the points gained in the level.
package com.calnotia.aylelrpgleveling.api;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class NpcNotorietyGaugeRenderer {

    public static void render(GuiGraphics g, Font font, int x, int y, int width, CalnotiaRPGAPI.NpcNotoriety n) {
        if (n == null) n = new CalnotiaRPGAPI.NpcNotoriety(0, 0, 0, 1);
        g.m_280614_(font, Component.m_237110_("aylelrpgleveling.notoriety.level", n.level()), x, y, 0xFF3B2A14, false);
        int barY = y + 12;
        g.m_280509_(x, barY, x + width, barY + 6, 0xFF5A4630);
        long span = Math.max(1L, n.pointsForNextLevel());
        int filled = (int) Math.min(width, width * Math.max(0L, n.pointsIntoLevel()) / span);
        if (filled > 0) g.m_280509_(x, barY, x + filled, barY + 6, 0xFFD4A017);
        g.m_280056_(font, n.pointsIntoLevel() + " / " + n.pointsForNextLevel(), x, barY + 9, 0xFF3B2A14, false);
    }

    private NpcNotorietyGaugeRenderer() {}
}
