// Stand-in for Minecraft's InputConstants: input types and GLFW key codes by name.
package com.mojang.blaze3d.platform;

import java.util.Locale;

public final class InputConstants {

    public static final int KEY_ESCAPE = 256;
    public static final int KEY_ENTER = 257;
    public static final int KEY_TAB = 258;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_DELETE = 261;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_HOME = 268;
    public static final int KEY_END = 269;

    public enum Type { KEYSYM, SCANCODE, MOUSE }

    /** GLFW key code for a key name ("v", "N", "7", "escape", "enter", "backspace"...), or -1. */
    public static int keyCodeOf(String name) {
        String n = name.trim().toLowerCase(Locale.ROOT);
        if (n.length() == 1) {
            char c = n.charAt(0);
            if (c >= 'a' && c <= 'z') return 65 + (c - 'a');
            if (c >= '0' && c <= '9') return 48 + (c - '0');
            if (c == ' ') return 32;
        }
        // Only space and these nine names are known. Keys that GLFW does define, such as the up
        // arrow or F1, also give -1 here.
        return switch (n) {
            case "space" -> 32;
            case "escape", "esc" -> KEY_ESCAPE;
            case "enter", "return" -> KEY_ENTER;
            case "tab" -> KEY_TAB;
            case "backspace" -> KEY_BACKSPACE;
            case "delete" -> KEY_DELETE;
            case "right" -> KEY_RIGHT;
            case "left" -> KEY_LEFT;
            case "home" -> KEY_HOME;
            case "end" -> KEY_END;
            default -> -1;
        };
    }

    private InputConstants() {
    }
}
