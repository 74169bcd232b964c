// Stand-in for the Leveling mod's notoriety page panel: draws an NPC type's registered page, gauge and letter cards, and takes clicks on letter options.
package com.calnotia.aylelrpgleveling.api.client;

import com.calnotia.aylelrpgleveling.LevelingStandIn;
import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.api.NpcNotorietyGaugeRenderer;
import com.calnotia.aylelrpgleveling.api.NpcNotorietyPageSpec;
import com.calnotia.aylelrpgleveling.core.Notoriety;
import com.calnotia.aylelrpgleveling.core.StatRules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class NpcNotorietyPagePanel {

    private static final int TEXT = 0xFF3B2A14;
    private static final int LINE_H = 11;

    private record OptionRect(int x, int y, int w, int h, Notoriety.Letter letter, int option) {}

    private final String npcType;
    private final Component title;
    private NpcNotorietyPageSpec spec;
    private final List<OptionRect> options = new ArrayList<>();

    public NpcNotorietyPagePanel(String npcType, Component title) {
        this.npcType = npcType;
        this.title = title;
    }

    public String getNpcType() { return npcType; }

    /** Builds the page for the client's player. */
    public void open() {
        CalnotiaRPGAPI.NpcNotorietyPage page = Notoriety.PAGES.get(npcType);
        ServerPlayer player = LevelingStandIn.clientServerPlayer();
        spec = page == null ? null : page.build(player);
        if (player != null) CalnotiaRPGAPI.syncNpcNotoriety(player, npcType);
    }

    public void render(GuiGraphics g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        if (spec == null) open();
        options.clear();
        int cy = y;
        g.m_280614_(font, title, x, cy, TEXT, false);
        cy += LINE_H + 2;
        CalnotiaRPGAPI.NpcNotoriety n = CalnotiaRPGAPI.getClientNpcNotoriety(npcType);
        NpcNotorietyGaugeRenderer.render(g, font, x, cy, Math.max(10, w - 4), n);
        cy += 34;
        if (spec != null) {
            for (NpcNotorietyPageSpec.Line line : spec.earn()) {
                g.m_280614_(font, line.toComponent(), x, cy, TEXT, false);
                cy += LINE_H;
            }
            int[] weights = spec.rarityPoints();
            if (weights != null && weights.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < weights.length && i < StatRules.RARITIES.size(); i++) {
                    if (sb.length() > 0) sb.append("  ");
                    sb.append(StatRules.RARITIES.get(i)).append(' ').append(weights[i]);
                }
                g.m_280056_(font, sb.toString(), x, cy, TEXT, false);
                cy += LINE_H;
            }
            cy += 2;
            if (spec.unlocksTitleKey() != null) {
                g.m_280614_(font, Component.m_237115_(spec.unlocksTitleKey()), x, cy, TEXT, false);
                cy += LINE_H;
            }
            for (NpcNotorietyPageSpec.Unlock u : spec.unlocks()) {
                int color = n.level() >= u.level() ? 0xFF2E7D32 : 0xFF8B1A1A;
                g.m_280614_(font, u.label().toComponent(), x, cy, color, false);
                g.m_280614_(font, u.requirement().toComponent(), x + w / 2, cy, color, false);
                cy += LINE_H;
            }
        }
        ServerPlayer player = LevelingStandIn.clientServerPlayer();
        if (player == null) return;
        for (Notoriety.Letter letter : Notoriety.letters(player.m_20148_(), npcType)) {
            cy += 2;
            g.m_280614_(font, Component.m_237110_("aylelrpgleveling.notoriety.letter", letter.rarity()), x, cy, TEXT, false);
            cy += LINE_H;
            for (int i = 0; i < letter.options().size(); i++) {
                ItemStack option = letter.options().get(i);
                g.m_280509_(x, cy, x + w - 4, cy + LINE_H - 1, 0xFFE8D9B5);
                g.m_280614_(font, option.m_41786_(), x + 2, cy + 1, TEXT, false);
                options.add(new OptionRect(x, cy, w - 4, LINE_H - 1, letter, i));
                cy += LINE_H;
            }
        }
    }

    /** A click on a letter option claims that card. */
    public boolean mouseClicked(double mouseX, double mouseY) {
        for (OptionRect r : options) {
            if (mouseX >= r.x() && mouseY >= r.y() && mouseX < r.x() + r.w() && mouseY < r.y() + r.h()) {
                ServerPlayer player = LevelingStandIn.clientServerPlayer();
                if (player == null) return false;
                Notoriety.claim(player, r.letter(), r.option());
                options.clear();
                return true;
            }
        }
        return false;
    }
}
