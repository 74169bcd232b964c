/*
 * Lays the pets grimoire out as a two-page book in a fixed 442 by 490 logical window, shrunk to
 * fit and centred. m_7856_ computes the scale and offset, binds the shared renderer's rebuild
 * callback to rebuildPetsWidgets, calls onOpened, and then builds the buttons. Each frame, the
 * book chrome and page content are drawn inside an offset and scaled pose. Buttons are instead
 * placed in screen coordinates through bx, by and bw and are drawn by the superclass after the
 * pose is restored.
 */
package com.calnotia.aylelrpgpets.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Standalone Pets Grimoire screen, used when CalnotiaRPGLeveling isn't installed.
 *
 * Rendering is delegated to PetsGrimoireRenderer — this class only owns:
 *  - the book chrome (page backgrounds, borders, corners, ornaments)
 *  - the translate + scale for the 442x490 logical window
 *  - button layout for this screen (uses PetsGrimoireButton)
 */
public class PetsStandaloneGrimoireScreen extends Screen {

    private static final int LEFT_W  = 220;
    private static final int RIGHT_W = 210;
    private static final int SPINE_W = 12;
    private static final int WIN_W   = LEFT_W + SPINE_W + RIGHT_W;   // 442
    private static final int WIN_H   = 490;

    private static final int C_PAGE_L   = 0xFFF5ECD7;
    private static final int C_PAGE_R   = 0xFFF2E8D0;
    private static final int C_SPINE    = 0xFF6B3A0A;
    private static final int C_BORDER   = 0xFF8B6914;
    private static final int C_ORNAMENT = 0xFFA07830;

    private float scale = 1.0f;
    private float drawX = 0, drawY = 0;
    private final int winX = 0, winY = 0;

    /**
     * Content x origins sit 10 px inside each page: lx = 10 and rx = 220 + 12 + 10 = 242.
     */
    private int lx;
    private int rx;

    public PetsStandaloneGrimoireScreen() {
        super(Component.m_237115_("aylelrpgpets.grimoire.tab"));
    }

    private PetsGrimoireRenderer renderer() { return PetsGrimoireRenderer.INSTANCE; }

    @Override
    protected void m_7856_() {
        // The window fills at most 95% of either dimension and is never enlarged past 1.0. With
        // f_96543_ = 640 and f_96544_ = 360, scaleW is about 1.38 and scaleH = 342 / 490 ≈ 0.698,
        // giving scale ≈ 0.698, drawY = 9 and drawX ≈ 165.75.
        float scaleW = this.f_96543_ * 0.95f / WIN_W;
        float scaleH = this.f_96544_ * 0.95f / WIN_H;
        this.scale   = Math.min(1.0f, Math.min(scaleW, scaleH));
        this.drawX   = (this.f_96543_ - WIN_W * scale) / 2f;
        this.drawY   = (this.f_96544_ - WIN_H * scale) / 2f;

        this.lx = winX + 10;
        this.rx = winX + LEFT_W + SPINE_W + 10;

        // Let the renderer request a widget rebuild, which calls back into
        // rebuildPetsWidgets.
        renderer().setRebuildRequester(this::rebuildPetsWidgets);
        renderer().onOpened();
        rebuildPetsWidgets();
    }

    private int bx(int logicalX) { return (int) (drawX + logicalX * scale); }
    private int by(int logicalY) { return (int) (drawY + logicalY * scale); }
    /**
     * Sizes are truncated and clamped to at least 4 px; at scale 0.698 a 14 logical px height
     * becomes 9.
     */
    private int bw(int logicalSize) { return Math.max(4, (int) (logicalSize * scale)); }

    /**
     * Runs at init and whenever the renderer requests a rebuild; the close button is appended
     * after the renderer's specs.
     */
    private void rebuildPetsWidgets() {
        m_169413_();
        for (PetsGrimoireRenderer.ButtonSpec spec : renderer().getButtonSpecs()) {
            m_142416_(new PetsGrimoireButton(
                bx(spec.logicalX()), by(spec.logicalY()),
                bw(spec.w()),        bw(spec.h()),
                spec.label(),
                btn -> spec.action().run()
            ));
        }
        // The close button sits at logical 282,468 with size 110 by 14, inside the right page,
        // which spans 232 to 442, and just above its bottom edge.
        m_142416_(new PetsGrimoireButton(
            bx(winX + WIN_W - 160), by(winY + WIN_H - 22),
            bw(110), bw(14), Component.m_237115_("aylelrpgpets.grimoire.btn.close"),
            btn -> m_7379_()
        ));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);

        // Mouse position is converted to logical units by inverting bx and by; with the example
        // transform, a mouse x of 300 becomes (300 - 165.75) / 0.698 ≈ 192, which is on the left
        // page.
        int lmx = (int)((mx - drawX) / scale);
        int lmy = (int)((my - drawY) / scale);

        // The renderer gets the current transform every frame, because clicks and scrolls are
        // forwarded to it unconverted.
        renderer().setScreenTransform(drawX, drawY, scale);

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(drawX, drawY, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);

        // Thickness layers go first so that drawBook paints the pages over them and only their
        // offset edges remain visible.
        drawBookThickness(g);
        drawBook(g);

        // Left page content
        renderer().renderLeft(g, lx, winY, LEFT_W, WIN_H);

        // Right page content
        renderer().renderRight(g, rx, winY, RIGHT_W, WIN_H);
        // The overlay runs after both pages so it lands on top of them.
        renderer().renderOverlay(g, winY, LEFT_W, lmx, lmy);

        // The pose is restored before super, so buttons already positioned with bx and by are not
        // scaled a second time.
        g.m_280168_().m_85849_();
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // The renderer gets the first chance at a click; only unconsumed clicks reach the buttons.
        if (renderer().mouseClicked(mx, my, button)) return true;
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (renderer().mouseScrolled(mx, my, delta)) return true;
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public boolean m_7043_() { return false; }

    /**
     * Each page gets four layers stepped 1 to 4 px down and outward, left for the left page and
     * right for the right page, each drawn over the previous one and going from light to dark.
     */
    private void drawBookThickness(GuiGraphics g) {
        g.m_280509_(winX - 1, winY + 1, winX + LEFT_W - 1, winY + WIN_H + 1,  0xFFDABA98);
        g.m_280509_(winX - 2, winY + 2, winX + LEFT_W - 2, winY + WIN_H + 2,  0xFFD0AE84);
        g.m_280509_(winX - 3, winY + 3, winX + LEFT_W - 3, winY + WIN_H + 3,  0xFF8B5A1A);
        g.m_280509_(winX - 4, winY + 4, winX + LEFT_W - 4, winY + WIN_H + 4,  0xFF3D1A05);

        int rx0 = winX + LEFT_W + SPINE_W;
        g.m_280509_(rx0 + 1, winY + 1, rx0 + RIGHT_W + 1, winY + WIN_H + 1,   0xFFDABA98);
        g.m_280509_(rx0 + 2, winY + 2, rx0 + RIGHT_W + 2, winY + WIN_H + 2,   0xFFD0AE84);
        g.m_280509_(rx0 + 3, winY + 3, rx0 + RIGHT_W + 3, winY + WIN_H + 3,   0xFF8B5A1A);
        g.m_280509_(rx0 + 4, winY + 4, rx0 + RIGHT_W + 4, winY + WIN_H + 4,   0xFF3D1A05);
    }

    private void drawBook(GuiGraphics g) {
        g.m_280509_(winX,                  winY, winX + LEFT_W,               winY + WIN_H, C_PAGE_L);
        g.m_280509_(winX + LEFT_W + SPINE_W, winY, winX + LEFT_W + SPINE_W + RIGHT_W, winY + WIN_H, C_PAGE_R);
        g.m_280509_(winX + LEFT_W,         winY, winX + LEFT_W + SPINE_W, winY + WIN_H, C_SPINE);
        drawBorder(g, winX,                    winY, LEFT_W,  WIN_H);
        drawBorder(g, winX + LEFT_W + SPINE_W, winY, RIGHT_W, WIN_H);
        drawCorners(g, winX,                    winY, LEFT_W,  WIN_H);
        drawCorners(g, winX + LEFT_W + SPINE_W, winY, RIGHT_W, WIN_H);
    }

    private void drawBorder(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x,         y,         x+w,   y+1,   C_BORDER);
        g.m_280509_(x,         y+h-1,     x+w,   y+h,   C_BORDER);
        g.m_280509_(x,         y,         x+1,   y+h,   C_BORDER);
        g.m_280509_(x+w-1,     y,         x+w,   y+h,   C_BORDER);
    }

    /**
     * Draws an L-shaped ornament in each page corner, inset 3 px with 6 px arms.
     */
    private void drawCorners(GuiGraphics g, int x, int y, int w, int h) {
        int s = 6, c = C_ORNAMENT;
        g.m_280509_(x+3,         y+3,         x+3+s,       y+4,       c); g.m_280509_(x+3,       y+3,       x+4,       y+3+s,     c);
        g.m_280509_(x+w-3-s,     y+3,         x+w-3,       y+4,       c); g.m_280509_(x+w-4,     y+3,       x+w-3,     y+3+s,     c);
        g.m_280509_(x+3,         y+h-4,       x+3+s,       y+h-3,     c); g.m_280509_(x+3,       y+h-s-3,   x+4,       y+h-3,     c);
        g.m_280509_(x+w-3-s,     y+h-4,       x+w-3,       y+h-3,     c); g.m_280509_(x+w-4,     y+h-s-3,   x+w-3,     y+h-3,     c);
    }
}
