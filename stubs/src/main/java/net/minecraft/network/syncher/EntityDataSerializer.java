// Stand-in for Minecraft's EntityDataSerializer: how one kind of synched entity value is copied.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** A copy of the value safe to hand out (immutable values return themselves). */
    T copy(T value);

    static <T> EntityDataSerializer<T> simple() {
        return value -> value;
    }

    
    default EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }
}
