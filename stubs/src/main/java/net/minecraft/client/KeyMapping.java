// Stand-in for Minecraft's KeyMapping: a named key binding that keeps its key code, its down state and its pending clicks.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {

    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Type type;
    private final int keyCode;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    /** consumeClick: takes one pending click. */
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return down;
    }

    public String getName() {
        return name;
    }

    public int getKeyCode() {
        return keyCode;
    }

    /** A key went down: every mapping bound to it is down and gets one click. Returns the mappings hit. */
    public static List<KeyMapping> press(int keyCode) {
        List<KeyMapping> hit = new ArrayList<>();
        synchronized (ALL) {
            for (KeyMapping mapping : ALL) {
                if (mapping.type == InputConstants.Type.KEYSYM && mapping.keyCode == keyCode) {
                    mapping.down = true;
                    mapping.clickCount++;
                    hit.add(mapping);
                }
            }
        }
        return hit;
    }

    /** The key went up: its mappings are no longer down (pending clicks stay). */
    public static void release(int keyCode) {
        synchronized (ALL) {
            for (KeyMapping mapping : ALL) {
                if (mapping.keyCode == keyCode) {
                    mapping.down = false;
                }
            }
        }
    }

    /** Every mapping created so far. */
    public static List<KeyMapping> all() {
        synchronized (ALL) {
            return Collections.unmodifiableList(new ArrayList<>(ALL));
        }
    }

    @Override
    public String toString() {
        return name + "=" + keyCode;
    }
}
