// Stand-in for Minecraft's FormattedCharSequence: one line of laid-out text with its style, readable as plain text.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    String getText();

    Style getStyle();

    static FormattedCharSequence of(String text, Style style) {
        return new FormattedCharSequence() {
            @Override
            public String getText() {
                return text;
            }

            @Override
            public Style getStyle() {
                return style;
            }

            @Override
            public String toString() {
                return text;
            }
        };
    }
}
