// Stand-in part of the Leveling mod: the grimoire's notoriety tab: one entry per registered NPC page, shown through its notoriety panel.
package com.calnotia.aylelrpgleveling.client;

import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.api.GrimoireButton;
import com.calnotia.aylelrpgleveling.api.IGrimoirePage;
import com.calnotia.aylelrpgleveling.api.client.NpcNotorietyPagePanel;
import com.calnotia.aylelrpgleveling.core.Notoriety;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class NotorietyGrimoirePage implements IGrimoirePage {

    public static final NotorietyGrimoirePage INSTANCE = new NotorietyGrimoirePage();
    private static final int TEXT = 0xFF3B2A14;
    private static final int LINE_H = 14;

    private final Map<String, NpcNotorietyPagePanel> panels = new HashMap<>();
    private String selected;
    private float drawX;
    private float drawY;
    private float scale = 1f;

    private NotorietyGrimoirePage() {}

    @Override public String getTabId() { return "notoriety"; }

    @Override public Component getTabTitle() { return Component.m_237115_("aylelrpgleveling.grimoire.tab.notoriety"); }

    @Override public int getSortOrder() { return 200; }

    private List<String> types() {
        List<String> types = new ArrayList<>(Notoriety.PAGES.keySet());
        types.sort(null);
        return types;
    }

    private NpcNotorietyPagePanel panel(String type) {
        return panels.computeIfAbsent(type,
                t -> new NpcNotorietyPagePanel(t, Component.m_237115_("aylelrpgleveling.npc." + t)));
    }

    @Override
    public void onTabOpened() {
        List<String> types = types();
        if (selected == null || !types.contains(selected)) selected = types.isEmpty() ? null : types.get(0);
        if (selected != null) panel(selected).open();
    }

    @Override
    public void setScreenTransform(float drawX, float drawY, float scale) {
        this.drawX = drawX;
        this.drawY = drawY;
        this.scale = scale;
    }

    @Override
    public void renderLeft(GuiGraphics g, int sheet, int lx, int winY, int leftW, int winH) {
        var font = Minecraft.m_91087_().f_91062_;
        int y = winY + 12;
        g.m_280614_(font, Component.m_237115_("aylelrpgleveling.grimoire.tab.notoriety"), lx, y, TEXT, false);
        y += LINE_H + 4;
        for (String type : types()) {
            CalnotiaRPGAPI.NpcNotoriety n = CalnotiaRPGAPI.getClientNpcNotoriety(type);
            g.m_280056_(font, String.valueOf(n.level()), lx + 150, y + 2, TEXT, false);
            y += LINE_H;
        }
    }

    @Override
    public void renderRight(GuiGraphics g, int sheet, int rx, int winY, int rightW, int winH) {
        if (selected == null) return;
        panel(selected).render(g, Minecraft.m_91087_().f_91062_, rx, winY + 12, rightW - 20, winH - 24, 0, 0);
    }

    @Override
    public void collectWidgets(int sheet, GrimoireWidgetCollector collector) {
        int y = 12 + LINE_H + 4;
        for (String type : types()) {
            collector.add(new GrimoireButton(collector.toScreenX(10), collector.toScreenY(y),
                    collector.toScreenSize(130), collector.toScreenSize(12),
                    Component.m_237115_("aylelrpgleveling.npc." + type), b -> {
                        selected = type;
                        panel(type).open();
                    }));
            y += LINE_H;
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button, int sheet) {
        if (selected == null) return false;
        return panel(selected).mouseClicked((mx - drawX) / scale, (my - drawY) / scale);
    }
}
