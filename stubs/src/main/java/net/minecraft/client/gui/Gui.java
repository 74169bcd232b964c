// Stand-in for Minecraft's Gui (the in-game HUD): shows the action-bar (overlay) message above the hotbar for a few seconds.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Gui {

    /** How long an overlay message stays up, in client ticks (3 seconds). */
    private static final int OVERLAY_TICKS = 60;

    private Component overlayMessage;
    private int overlayTicksLeft;

    /** setOverlayMessage: shows a line above the hotbar. */
    public void m_93063_(Component message, boolean animateColor) {
        overlayMessage = message;
        overlayTicksLeft = OVERLAY_TICKS;
    }

    /** One client tick: the overlay message times out. */
    public void tick() {
        if (overlayTicksLeft > 0 && --overlayTicksLeft == 0) {
            overlayMessage = null;
        }
    }

    /** Draws the vanilla HUD parts the stand-in keeps: the overlay message, centred above the hotbar. */
    public void render(GuiGraphics graphics, Font font, int screenWidth, int screenHeight) {
        if (overlayMessage != null) {
            String text = overlayMessage.getString();
            graphics.m_280056_(font, text, (screenWidth - font.m_92895_(text)) / 2, screenHeight - 68, 0xFFFFFFFF, true);
        }
    }
}
