// Stand-in for Minecraft's Screen: a GUI screen sized by init, holding widgets it renders and dispatching clicks, scrolls, keys and typed characters to them.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

/**
 * Keeps widgets in the order they were added, gives each click to the first child that takes it
 * and focuses that child, and sends keys to the focused child; Tab focus movement from the game is
 * not handled.
 */
public abstract class Screen implements Renderable, GuiEventListener {

    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;

    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Opens the screen at a GUI size: forgets old widgets and lets the screen build its own. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    protected void m_7856_() {
    }

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends GuiEventListener> T m_7787_(T widget) {
        children.add(widget);
        return widget;
    }

    protected void m_169413_() {
        renderables.clear();
        children.clear();
        focused = null;
    }

    public List<GuiEventListener> children() {
        return Collections.unmodifiableList(children);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : new ArrayList<>(renderables)) {
            renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** The dimmed background behind a screen. */
    public void m_280273_(GuiGraphics graphics) {
        // A flat fill, where the game draws a dark vertical gradient in a world and a dirt texture
        // elsewhere.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                setFocusedChild(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.isMouseOver(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && shouldCloseOnEsc()) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    public GuiEventListener getFocusedChild() {
        return focused;
    }

    public void setFocusedChild(GuiEventListener child) {
        if (focused == child) {
            return;
        }
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = child;
        if (child != null) {
            child.setFocused(true);
        }
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    /** Closes this screen. */
    public void m_7379_() {
        // Clears the screen only if this one is the current screen, whereas the game's onClose
        // clears it unconditionally.
        Minecraft minecraft = f_96541_ != null ? f_96541_ : Minecraft.m_91087_();
        if (minecraft.f_91080_ == this) {
            minecraft.m_91152_(null);
        }
    }

    /** Called when the screen stops being shown. */
    public void removed() {
    }

    /** One client tick while shown. */
    public void tick() {
    }

    public boolean m_7043_() {
        return true;
    }
}
