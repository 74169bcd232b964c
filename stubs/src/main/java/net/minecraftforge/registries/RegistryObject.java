// Stand-in for Forge's RegistryObject: a named handle on a registry entry, filled when registration runs.
package net.minecraftforge.registries;

import java.util.NoSuchElementException;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final ResourceKey<? extends IForgeRegistry<? super T>> registryKey;
    private T value;

    RegistryObject(ResourceLocation id, ResourceKey<? extends IForgeRegistry<? super T>> registryKey) {
        this.id = id;
        this.registryKey = registryKey;
    }

    void bind(T value) {
        this.value = value;
    }

    public ResourceLocation getId() {
        return id;
    }

    public boolean isPresent() {
        return value != null;
    }

    @Override
    public T get() {
        // This stub throws NoSuchElementException where Forge throws NullPointerException for an
        // unbound entry.
        if (value == null) {
            throw new NoSuchElementException("Registry Object not present: " + id + " (registry " + registryKey.location() + ")");
        }
        return value;
    }

    @Override
    public String toString() {
        return "RegistryObject[" + id + "]";
    }
}
