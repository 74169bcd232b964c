// Stand-in for Forge's RegistryManager: every registry by name, created on first use.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryManager {
    private static final Map<ResourceLocation, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();

    public static <V> IForgeRegistry<V> getOrCreate(ResourceKey<? extends IForgeRegistry<V>> key) {
        return getOrCreate(key, null);
    }

    @SuppressWarnings("unchecked")
    static synchronized <V> IForgeRegistry<V> getOrCreate(ResourceKey<? extends IForgeRegistry<V>> key, String bootstrapClass) {
        // Any key gets a new empty registry on its first request, while Forge has only the
        // registries made during loading.
        return (IForgeRegistry<V>) REGISTRIES.computeIfAbsent(key.location(),
                k -> new ForgeRegistry<>((ResourceKey<IForgeRegistry<V>>) key, bootstrapClass));
    }

    /** Every registry created so far, in creation order. */
    public static synchronized List<IForgeRegistry<?>> all() {
        return new ArrayList<>(REGISTRIES.values());
    }

    private RegistryManager() {
    }
}
