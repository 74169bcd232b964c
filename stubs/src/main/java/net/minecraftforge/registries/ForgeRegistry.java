// Stand-in for Forge's registry implementation: keeps entries by id (in registration order) and ids by entry.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<IForgeRegistry<V>> key;
    private final String bootstrapClass;
    private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    private boolean bootstrapped;

    /**
     * {@code bootstrapClass} (may be null) names the vanilla holder class whose constants register
     * themselves here; it is initialized on the first lookup so vanilla entries are always found.
     */
    ForgeRegistry(ResourceKey<IForgeRegistry<V>> key, String bootstrapClass) {
        this.key = key;
        this.bootstrapClass = bootstrapClass;
    }

    private void bootstrap() {
        if (bootstrapped || bootstrapClass == null) return;
        bootstrapped = true;
        try {
            Class.forName(bootstrapClass, true, ForgeRegistry.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            // no vanilla holder for this registry in the stand-in
        }
    }

    @Override
    public ResourceKey<IForgeRegistry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return key.location();
    }

    @Override
    public synchronized void register(ResourceLocation id, V value) {
        if (id == null || value == null) throw new IllegalArgumentException("Null id or value in registry " + getRegistryName());
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate id " + id + " in registry " + getRegistryName());
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Value for " + id + " already registered as " + byValue.get(value)
                    + " in registry " + getRegistryName());
        }
        byId.put(id, value);
        byValue.put(value, id);
    }

    @Override
    public void register(String id, V value) {
        register(new ResourceLocation(id), value);
    }

    @Override
    public synchronized boolean containsKey(ResourceLocation id) {
        bootstrap();
        return byId.containsKey(id);
    }

    @Override
    public synchronized V getValue(ResourceLocation id) {
        bootstrap();
        // An unknown id gives null, with no fallback to a default entry as Forge's defaulted
        // registries such as blocks and items give.
        return id == null ? null : byId.get(id);
    }

    @Override
    public synchronized ResourceLocation getKey(V value) {
        bootstrap();
        return value == null ? null : byValue.get(value);
    }

    @Override
    public synchronized Set<ResourceLocation> getKeys() {
        bootstrap();
        return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byId.keySet()));
    }

    @Override
    public synchronized Collection<V> getValues() {
        bootstrap();
        return Collections.unmodifiableList(new java.util.ArrayList<>(byId.values()));
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + getRegistryName() + ", " + byId.size() + " entries]";
    }
}
