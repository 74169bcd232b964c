// Stand-in for Minecraft's DimensionDataStorage: keeps each level's SavedData by name for the run.
package net.minecraft.world.level.storage;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    /** computeIfAbsent: the kept data, or a new one from the factory, kept from now on. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        T existing = (T) cache.get(name);
        if (existing != null) {
            return existing;
        }
        T created = factory.get();
        cache.put(name, created);
        return created;
    }

}
