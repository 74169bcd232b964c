/*
 * Draws a text button with a parchment-style fill, a one-pixel frame and, on taller buttons,
 * corner ornaments, and forwards activation to the OnPress callback given at construction. The
 * fill, frame and text colours all switch on m_142518_, and the fill also switches on m_274382_
 * when m_142518_ is true.
 */
package com.calnotia.aylelrpgpets.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Grimoire-themed text button used by the standalone Pets Grimoire screen.
 */
@OnlyIn(Dist.CLIENT)
public class PetsGrimoireButton extends AbstractButton {

    /**
     * Callback receives the pressed button itself, so one handler can serve several buttons.
     */
    @FunctionalInterface
    public interface OnPress {
        void onPress(PetsGrimoireButton btn);
    }

    private static final int C_BTN_BG         = 0xFFD4B87A;
    private static final int C_BTN_HOVER      = 0xFFE8CC8A;
    private static final int C_BTN_DISABLED   = 0xFFAA9870;
    private static final int C_BTN_BORDER     = 0xFF8B6914;
    private static final int C_BTN_CORNER     = 0xFFC8A050;
    private static final int C_BTN_TEXT       = 0xFF3A1A00;
    private static final int C_BTN_TEXT_DIS   = 0xFF8B7050;

    private final OnPress onPress;

    public PetsGrimoireButton(int x, int y, int w, int h, Component label, OnPress onPress) {
        super(x, y, w, h, label);
        this.onPress = onPress;
    }

    /**
     * Runs the stored callback with this button; there is no null check, so onPress must be
     * non-null.
     */
    @Override
    public void m_5691_() { onPress.onPress(this); }

    @Override
    public void m_87963_(GuiGraphics g, int mx, int my, float pt) {
        int x = m_252754_(), y = m_252907_(), w = f_93618_, h = f_93619_;
        // The disabled colour wins over hover: with m_142518_ false the fill is C_BTN_DISABLED
        // whatever m_274382_ returns.
        int bg = !m_142518_() ? C_BTN_DISABLED : m_274382_() ? C_BTN_HOVER : C_BTN_BG;
        int tc = m_142518_() ? C_BTN_TEXT : C_BTN_TEXT_DIS;
        int bc = m_142518_() ? C_BTN_BORDER : 0xFF9A8060;
        g.m_280509_(x, y, x + w, y + h, bg);
        // These four strips cover the outermost pixel row or column on each side and are drawn
        // after the fill, so the frame stays on top.
        g.m_280509_(x,         y,         x + w,         y + 1,     bc);
        g.m_280509_(x,         y + h - 1, x + w,         y + h,     bc);
        g.m_280509_(x,         y,         x + 1,         y + h,     bc);
        g.m_280509_(x + w - 1, y,         x + w,         y + h,     bc);
        // Each ornament is an L inset 2 px with 4 px arms, and buttons with h of 14 or less get
        // none, such as the screen's close button, which is 14 px tall at scale 1.
        if (h > 14 && m_142518_()) drawBtnCorner(g, x, y, w, h);
        // The label goes through m_92834_ with w - 4, then is centred horizontally from its
        // measured width and placed at y + (h - 8) / 2, so for h = 20 the text starts at y + 6.
        String label = Minecraft.m_91087_().f_91062_.m_92834_(m_6035_().getString(), w - 4);
        g.m_280056_(Minecraft.m_91087_().f_91062_, label,
            x + (w - Minecraft.m_91087_().f_91062_.m_92895_(label)) / 2,
            y + (h - 8) / 2, tc, false);
    }

    private static void drawBtnCorner(GuiGraphics g, int x, int y, int w, int h) {
        int s = 4, c = C_BTN_CORNER;
        g.m_280509_(x+2,     y+2,         x+2+s,   y+3,     c); g.m_280509_(x+2,       y+2,         x+3,     y+2+s, c);
        g.m_280509_(x+w-2-s, y+2,         x+w-2,   y+3,     c); g.m_280509_(x+w-3,     y+2,         x+w-2,   y+2+s, c);
        g.m_280509_(x+2,     y+h-3,       x+2+s,   y+h-2,   c); g.m_280509_(x+2,       y+h-2-s,     x+3,     y+h-2, c);
        g.m_280509_(x+w-2-s, y+h-3,       x+w-2,   y+h-2,   c); g.m_280509_(x+w-3,     y+h-2-s,     x+w-2,   y+h-2, c);
    }

    @Override
    protected void m_168797_(NarrationElementOutput out) {
        m_168802_(out);
    }
}
