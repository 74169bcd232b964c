// Stand-in for Minecraft's EditBox: a one-line text field with a cursor, a max length, editing keys and typed characters.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Edits one line of text, capped at the maximum length, and reports each change to the responder;
 * unlike the game, it has no selection, clipboard, word-jump keys or input filter.
 */
public class EditBox extends AbstractWidget {

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private int textColorUneditable = 0xFF707070;
    private int frame;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String m_94155_() {
        return value;
    }

    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursor = Math.min(cursor, value.length());
            changed();
        }
    }

    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    public void m_94202_(int color) {
        textColor = color;
    }

    public void m_94205_(int color) {
        textColorUneditable = color;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /** canConsumeInput: shown and focused (the stand-in's fields are always editable). */
    public boolean m_94204_() {
        return f_93624_ && m_93696_();
    }

    /** Cursor blink. */
    public void m_94120_() {
        frame++;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_94204_()) {
            return false;
        }
        switch (keyCode) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    value = value.substring(0, cursor - 1) + value.substring(cursor);
                    cursor--;
                    changed();
                }
            }
            case 261 -> { // delete
                if (cursor < value.length()) {
                    value = value.substring(0, cursor) + value.substring(cursor + 1);
                    changed();
                }
            }
            case 262 -> cursor = Math.min(value.length(), cursor + 1);
            case 263 -> cursor = Math.max(0, cursor - 1);
            case 268 -> cursor = 0;
            case 269 -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!m_94204_() || c < 32 || c == 127 || c == '\u00a7') {
            return false;
        }
        if (value.length() < maxLength) {
            value = value.substring(0, cursor) + c + value.substring(cursor);
            cursor++;
            changed();
        }
        return true;
    }

    /**
     * A click moves the cursor to the end of the text, while the game moves it to the clicked
     * character.
     */
    @Override
    protected void onClick(double mouseX, double mouseY) {
        cursor = value.length();
    }

    /**
     * Always shows the start of the value and draws no cursor, while the game scrolls to keep the
     * cursor in view and blinks it.
     */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        if (bordered) {
            graphics.m_280509_(x - 1, y - 1, x + f_93618_ + 1, y + f_93619_ + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
        }
        int textX = bordered ? x + 4 : x;
        int textY = bordered ? y + (f_93619_ - 8) / 2 : y;
        String shown = font.m_92834_(value, f_93618_ - (bordered ? 8 : 0));
        graphics.m_280056_(font, shown, textX, textY, textColor, true);
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        output.add("title", Component.m_237113_(value));
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }
}
