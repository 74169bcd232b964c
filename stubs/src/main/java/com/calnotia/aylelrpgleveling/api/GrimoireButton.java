// Stand-in for the Leveling mod's grimoire button: a labelled screen rectangle that runs its action when clicked.
package com.calnotia.aylelrpgleveling.api;

import net.minecraft.network.chat.Component;

public class GrimoireButton {
    @FunctionalInterface
    public interface OnPress {
        void onPress(GrimoireButton button);
    }

    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final Component label;
    private final OnPress onPress;

    public GrimoireButton(int x, int y, int width, int height, Component label, OnPress onPress) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.label = label;
        this.onPress = onPress;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public Component getLabel() { return label; }

    public boolean contains(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    public void press() {
        if (onPress != null) onPress.onPress(this);
    }
}
