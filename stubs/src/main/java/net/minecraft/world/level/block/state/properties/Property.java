// Stand-in for Minecraft's block state Property: a named property with a fixed set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) {
        this.name = name;
        this.valueClass = valueClass;
    }

    /** getName. */
    public String m_61708_() {
        return name;
    }

    /** getValueClass. */
    public Class<T> m_61709_() {
        return valueClass;
    }

    /** getPossibleValues. */
    public abstract Collection<T> m_6908_();

    /** getName(value). */
    public abstract String m_6940_(T value);

    @Override
    public String toString() {
        return name;
    }
}
