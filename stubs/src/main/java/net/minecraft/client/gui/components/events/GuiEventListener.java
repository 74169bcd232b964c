// Stand-in for Minecraft's GuiEventListener: something on a screen that takes mouse, key and typed-character input.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {

    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    default boolean charTyped(char codePoint, int modifiers) {
        return false;
    }

    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }

    default void setFocused(boolean focused) {
    }

    default boolean m_93696_() {
        return false;
    }
}
