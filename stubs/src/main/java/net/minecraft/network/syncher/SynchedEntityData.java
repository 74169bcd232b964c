// Stand-in for Minecraft's SynchedEntityData: stores one value per accessor for its entity; ids are
// given out per entity class, continuing after the ids of its superclasses.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> ID_POOL = new HashMap<>();

    private final Entity entity;
    private final Map<Integer, DataItem<?>> items = new HashMap<>();
    private boolean dirty;

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** defineId: the next free id for the class, after every id its superclasses took. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> clazz, EntityDataSerializer<T> serializer) {
        synchronized (ID_POOL) {
            int id;
            if (ID_POOL.containsKey(clazz)) {
                id = ID_POOL.get(clazz) + 1;
            } else {
                int parentMax = -1;
                Class<?> c = clazz;
                while (c != Entity.class && c != null) {
                    c = c.getSuperclass();
                    if (c != null && ID_POOL.containsKey(c)) {
                        parentMax = ID_POOL.get(c);
                        break;
                    }
                }
                id = parentMax + 1;
            }
            if (id > 254) {
                throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
            }
            ID_POOL.put(clazz, id);
            return serializer.createAccessor(id);
        }
    }

    /** define: sets the starting value; each accessor once. */
    public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
        int id = accessor.getId();
        if (items.containsKey(id)) {
            throw new IllegalArgumentException("Duplicate id value for " + id + "!");
        }
        items.put(id, new DataItem<>(accessor, value));
    }

    /** get. */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> accessor) {
        DataItem<T> item = (DataItem<T>) items.get(accessor.getId());
        if (item == null) {
            throw new IllegalArgumentException("Unknown data item " + accessor + " for " + entity);
        }
        return item.value;
    }

    /** set: stores the value; the entity hears about the change through onSyncedDataUpdated. */
    @SuppressWarnings("unchecked")
    public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
        DataItem<T> item = (DataItem<T>) items.get(accessor.getId());
        if (item == null) {
            throw new IllegalArgumentException("Unknown data item " + accessor + " for " + entity);
        }
        // Stores the serializer's copy, so an item stack is copied here. Minecraft's set stores
        // the value as given. It also calls onSyncedDataUpdated before marking the item and the
        // data dirty, where this stub marks them first.
        if (!java.util.Objects.equals(item.value, value)) {
            item.value = accessor.getSerializer().copy(value);
            item.dirty = true;
            dirty = true;
            entity.onSyncedDataUpdated(accessor);
        }
    }

    
    public boolean isDirty() {
        return dirty;
    }

    private static final class DataItem<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        DataItem(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }
    }
}
