// Stand-in for Minecraft's block state Property: a named property with a fixed set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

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

    /** getValue(name). */
    public Optional<T> m_6215_(String valueName) {
        for (T value : m_6908_()) {
            if (m_6940_(value).equals(valueName)) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }

    /** Internal: the first possible value (the default for a new state definition). */
    public T firstValue() {
        return List.copyOf(m_6908_()).get(0);
    }

    @Override
    public String toString() {
        return name;
    }
}
