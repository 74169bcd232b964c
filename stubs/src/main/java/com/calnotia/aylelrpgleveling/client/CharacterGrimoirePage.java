// Stand-in part of the Leveling mod: the grimoire's character tab: level, XP, stat points, Valens, and buttons to spend points in major stats.
package com.calnotia.aylelrpgleveling.client;

import com.calnotia.aylelrpgleveling.LevelingStandIn;
import com.calnotia.aylelrpgleveling.api.GrimoireButton;
import com.calnotia.aylelrpgleveling.api.IGrimoirePage;
import com.calnotia.aylelrpgleveling.api.type.MajorStatType;
import com.calnotia.aylelrpgleveling.core.EntityStats;
import com.calnotia.aylelrpgleveling.core.PlayerProgress;
import com.calnotia.aylelrpgleveling.core.StatRules;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class CharacterGrimoirePage implements IGrimoirePage {

    public static final CharacterGrimoirePage INSTANCE = new CharacterGrimoirePage();
    private static final int TEXT = 0xFF3B2A14;
    private static final int LINE_H = 12;

    private GrimoireWidgetCollector collector;

    private CharacterGrimoirePage() {}

    @Override public String getTabId() { return "character"; }

    @Override public Component getTabTitle() { return Component.m_237115_("aylelrpgleveling.grimoire.tab.character"); }

    @Override public int getSortOrder() { return 100; }

    @Override
    public void renderLeft(GuiGraphics g, int sheet, int lx, int winY, int leftW, int winH) {
        ServerPlayer player = LevelingStandIn.clientServerPlayer();
        if (player == null) return;
        var font = Minecraft.m_91087_().f_91062_;
        PlayerProgress p = PlayerProgress.of(player.m_20148_());
        int y = winY + 12;
        g.m_280056_(font, player.m_36316_().getName(), lx, y, TEXT, false);
        y += LINE_H + 4;
        g.m_280614_(font, Component.m_237110_("aylelrpgleveling.hud.level", p.level), lx, y, TEXT, false);
        y += LINE_H;
        g.m_280614_(font, Component.m_237110_("aylelrpgleveling.hud.xp", p.xp, StatRules.xpRequired(p.level)), lx, y, TEXT, false);
        y += LINE_H;
        g.m_280614_(font, Component.m_237110_("aylelrpgleveling.grimoire.stat_points", p.statPoints), lx, y, TEXT, false);
        y += LINE_H;
        g.m_280614_(font, Component.m_237110_("aylelrpgleveling.hud.valens", p.valens), lx, y, TEXT, false);
        y += LINE_H + 6;
        for (MajorStatType t : MajorStatType.values()) {
            g.m_280614_(font, Component.m_237115_(t.getTranslationKey()), lx, y, TEXT, false);
            g.m_280056_(font, String.valueOf(p.majors.getOrDefault(t, 0)), lx + 120, y, TEXT, false);
            y += LINE_H;
        }
    }

    @Override
    public void renderRight(GuiGraphics g, int sheet, int rx, int winY, int rightW, int winH) {
        ServerPlayer player = LevelingStandIn.clientServerPlayer();
        if (player == null) return;
        var font = Minecraft.m_91087_().f_91062_;
        Map<String, Double> derived = EntityStats.derived(player);
        int y = winY + 12;
        for (var row : com.calnotia.aylelrpgleveling.api.DerivedStatDisplayTable.getRows()) {
            g.m_280614_(font, Component.m_237115_(row.translationKey()), rx, y, TEXT, false);
            g.m_280056_(font, String.format(row.format(), derived.getOrDefault(row.statName(), 0.0)),
                    rx + 140, y, TEXT, false);
            y += LINE_H;
        }
    }

    @Override
    public void collectWidgets(int sheet, GrimoireWidgetCollector collector) {
        this.collector = collector;
        ServerPlayer player = LevelingStandIn.clientServerPlayer();
        if (player == null || PlayerProgress.of(player.m_20148_()).statPoints <= 0) return;
        int y = 12 + LINE_H + 4 + LINE_H * 4 + 6;
        for (MajorStatType t : MajorStatType.values()) {
            collector.add(new GrimoireButton(collector.toScreenX(180), collector.toScreenY(y - 1),
                    collector.toScreenSize(12), collector.toScreenSize(11), Component.m_237113_("+"), b -> {
                        LevelingStandIn.spendStatPoint(player, t);
                        if (this.collector != null) this.collector.requestRebuild();
                    }));
            y += LINE_H;
        }
    }
}
