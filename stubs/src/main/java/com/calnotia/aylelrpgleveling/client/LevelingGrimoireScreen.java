// Stand-in part of the Leveling mod: its grimoire screen, a book with one tab per grimoire page (built-in and registered), forwarding drawing and clicks to the open page.
package com.calnotia.aylelrpgleveling.client;

import com.calnotia.aylelrpgleveling.api.CalnotiaRPGAPI;
import com.calnotia.aylelrpgleveling.api.GrimoireButton;
import com.calnotia.aylelrpgleveling.api.IGrimoirePage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class LevelingGrimoireScreen extends Screen {

    public static final int LEFT_W = 220;
    public static final int RIGHT_W = 210;
    public static final int SPINE_W = 12;
    public static final int WIN_W = LEFT_W + SPINE_W + RIGHT_W;
    public static final int WIN_H = 490;
    private static final int TAB_H = 18;
    private static final int TAB_W = 70;

    private final List<IGrimoirePage> tabs = new ArrayList<>();
    private final List<GrimoireButton> buttons = new ArrayList<>();
    /** The tab open when the grimoire last closed, opened again when no tab is asked for. */
    private static String lastTab;
    private String wantedTab;
    private int current;
    private int sheet;
    private float scale = 1f;
    private float drawX;
    private float bookY;
    private boolean collecting;
    private boolean rebuildRequested;

    public LevelingGrimoireScreen(String tabId) {
        super(Component.m_237115_("aylelrpgleveling.grimoire.title"));
        this.wantedTab = tabId != null ? tabId : lastTab;
    }

    /** Built-in pages and the registered ones, by sort order. */
    private void gatherTabs() {
        tabs.clear();
        tabs.add(CharacterGrimoirePage.INSTANCE);
        tabs.add(NotorietyGrimoirePage.INSTANCE);
        tabs.addAll(CalnotiaRPGAPI.grimoireTabs());
        tabs.sort(Comparator.comparingInt(IGrimoirePage::getSortOrder));
    }

    @Override
    protected void m_7856_() {
        gatherTabs();
        scale = Math.min(1.0f, Math.min(this.f_96543_ * 0.95f / WIN_W, this.f_96544_ * 0.95f / (WIN_H + TAB_H)));
        drawX = (this.f_96543_ - WIN_W * scale) / 2f;
        float top = (this.f_96544_ - (WIN_H + TAB_H) * scale) / 2f;
        bookY = top + TAB_H * scale;
        int index = 0;
        if (wantedTab != null) {
            for (int i = 0; i < tabs.size(); i++) if (tabs.get(i).getTabId().equals(wantedTab)) index = i;
        } else if (current < tabs.size()) {
            index = current;
        }
        openTab(index);
    }

    public IGrimoirePage currentPage() {
        return tabs.isEmpty() ? null : tabs.get(current);
    }

    public List<GrimoireButton> getButtons() { return List.copyOf(buttons); }

    /** Opens a tab by id; false when no such tab. */
    public boolean openTab(String tabId) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getTabId().equals(tabId)) {
                openTab(i);
                return true;
            }
        }
        return false;
    }

    private void openTab(int index) {
        if (tabs.isEmpty()) return;
        current = Math.max(0, Math.min(index, tabs.size() - 1));
        wantedTab = tabs.get(current).getTabId();
        lastTab = wantedTab;
        sheet = 0;
        IGrimoirePage page = tabs.get(current);
        page.setScreenTransform(drawX, bookY, scale);
        page.onTabOpened();
        rebuildWidgets();
    }

    private void rebuildWidgets() {
        IGrimoirePage page = currentPage();
        buttons.clear();
        if (page == null) return;
        collecting = true;
        rebuildRequested = false;
        try {
            page.collectWidgets(sheet, new IGrimoirePage.GrimoireWidgetCollector() {
                @Override public void add(GrimoireButton button) { if (button != null) buttons.add(button); }
                @Override public void requestRebuild() {
                    if (collecting) rebuildRequested = true;
                    else rebuildWidgets();
                }
                @Override public int toScreenX(int logicalX) { return (int) (drawX + logicalX * scale); }
                @Override public int toScreenY(int logicalY) { return (int) (bookY + logicalY * scale); }
                @Override public int toScreenSize(int logicalSize) { return Math.max(4, (int) (logicalSize * scale)); }
            });
        } finally {
            collecting = false;
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        if (rebuildRequested) rebuildWidgets();
        IGrimoirePage page = currentPage();
        var font = Minecraft.m_91087_().f_91062_;
        int lmx = (int) ((mx - drawX) / scale);
        int lmy = (int) ((my - bookY) / scale);

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(drawX, bookY, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        for (int i = 0; i < tabs.size(); i++) {
            int x = i * TAB_W;
            g.m_280509_(x, -TAB_H, x + TAB_W - 2, -2, i == current ? 0xFFF5ECD7 : 0xFFB89A6A);
            g.m_280614_(font, tabs.get(i).getTabTitle(), x + 4, -TAB_H + 4, 0xFF3B2A14, false);
        }
        if (page != null && page.getSheetCount() > 1) {
            g.m_280056_(font, "<", WIN_W - 40, -TAB_H + 4, 0xFF3B2A14, false);
            g.m_280056_(font, (sheet + 1) + "/" + page.getSheetCount(), WIN_W - 30, -TAB_H + 4, 0xFF3B2A14, false);
            g.m_280056_(font, ">", WIN_W - 8, -TAB_H + 4, 0xFF3B2A14, false);
        }
        g.m_280509_(0, 0, LEFT_W, WIN_H, 0xFFF5ECD7);
        g.m_280509_(LEFT_W, 0, LEFT_W + SPINE_W, WIN_H, 0xFF6B3A0A);
        g.m_280509_(LEFT_W + SPINE_W, 0, WIN_W, WIN_H, 0xFFF2E8D0);
        if (page != null) {
            page.setScreenTransform(drawX, bookY, scale);
            page.renderLeft(g, sheet, 10, 0, LEFT_W, WIN_H);
            page.renderRight(g, sheet, LEFT_W + SPINE_W + 10, 0, RIGHT_W, WIN_H);
            page.renderOverlay(g, sheet, 0, LEFT_W, RIGHT_W, WIN_H, lmx, lmy);
        }
        g.m_280168_().m_85849_();

        for (GrimoireButton b : buttons) {
            boolean hover = b.contains(mx, my);
            g.m_280509_(b.getX(), b.getY(), b.getX() + b.getWidth(), b.getY() + b.getHeight(),
                    hover ? 0xFFC9A96E : 0xFFA07830);
            if (b.getLabel() != null) g.m_280614_(font, b.getLabel(), b.getX() + 3, b.getY() + 2, 0xFFFFFFFF, false);
        }
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        double lmx = (mx - drawX) / scale;
        double lmy = (my - bookY) / scale;
        IGrimoirePage page = currentPage();
        if (lmy >= -TAB_H && lmy < -2) {
            if (page != null && page.getSheetCount() > 1 && lmx >= WIN_W - 42) {
                sheet = lmx < WIN_W - 32 ? Math.max(0, sheet - 1) : Math.min(page.getSheetCount() - 1, sheet + 1);
                rebuildWidgets();
                return true;
            }
            int index = (int) (lmx / TAB_W);
            if (lmx >= 0 && index < tabs.size()) {
                openTab(index);
                return true;
            }
        }
        if (page == null) return false;
        if (page.mouseClicked(mx, my, button, sheet)) {
            if (rebuildRequested) rebuildWidgets();
            return true;
        }
        for (GrimoireButton b : List.copyOf(buttons)) {
            if (b.contains(mx, my)) {
                b.press();
                if (rebuildRequested) rebuildWidgets();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        IGrimoirePage page = currentPage();
        return page != null && page.mouseScrolled(mx, my, delta, sheet);
    }

    @Override
    public boolean m_7043_() { return false; }
}
