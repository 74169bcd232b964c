// Stand-in for Minecraft's ResourceKey: a typed id made of a registry name and an entry location.
package net.minecraft.resources;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.registries.IForgeRegistry;

public final class ResourceKey<T> {
    /**
     * Keys stay here for good, unlike Minecraft, whose intern map holds them weakly.
     */
    private static final Map<String, ResourceKey<?>> INTERNED = new ConcurrentHashMap<>();

    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    /** The key of entry {@code location} in the registry named by {@code registryKey}. */
    public static <T> ResourceKey<T> create(ResourceKey<? extends IForgeRegistry<T>> registryKey, ResourceLocation location) {
        // Typed by IForgeRegistry, where Minecraft's create takes a key of a Registry.
        return intern(registryKey.location, location);
    }

    /** The key naming a registry itself. */
    public static <T> ResourceKey<IForgeRegistry<T>> createRegistryKey(ResourceLocation registryName) {
        return intern(new ResourceLocation("minecraft", "root"), registryName);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(ResourceLocation registry, ResourceLocation location) {
        return (ResourceKey<T>) INTERNED.computeIfAbsent(registry + " / " + location,
                k -> new ResourceKey<>(registry, location));
    }

    public ResourceLocation location() {
        return location;
    }

    /** location. */
    public ResourceLocation m_135782_() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registryName.equals(registryName) && k.location.equals(location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(registryName, location);
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + location + "]";
    }
}
