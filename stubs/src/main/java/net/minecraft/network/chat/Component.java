// Stand-in for Minecraft's Component: chat text (literal or translatable) with a style and appended parts.
package net.minecraft.network.chat;

public interface Component {
    // getStyle
    Style m_7383_();

    // the text of this component and its appended parts, translated
    String getString();

    // copy: a mutable copy with the same content, style and parts
    MutableComponent m_6881_();

    // literal
    static MutableComponent m_237113_(String text) {
        return MutableComponent.literal(text);
    }

    // translatable
    static MutableComponent m_237115_(String key) {
        return MutableComponent.translatable(key, new Object[0]);
    }

    // translatable with arguments
    static MutableComponent m_237110_(String key, Object... args) {
        return MutableComponent.translatable(key, args);
    }

    // empty
    static MutableComponent m_237119_() {
        return MutableComponent.literal("");
    }
}
