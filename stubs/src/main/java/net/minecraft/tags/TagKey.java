// Stand-in for Minecraft's TagKey: a named tag of one registry; the stand-in keeps its member ids here.
package net.minecraft.tags;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;
    /**
     * Minecraft's tag keys hold no members, since the registry binds tag contents; here membership
     * lives on the key, and equals ignores it.
     */
    private final Set<ResourceLocation> members = new LinkedHashSet<>();

    private TagKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> TagKey<T> create(ResourceLocation registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    public ResourceLocation registry() {
        return registry;
    }

    public ResourceLocation location() {
        return location;
    }

    // adds member ids (the stand-in's fixed tag contents)
    public TagKey<T> withMembers(String... ids) {
        for (String id : ids) members.add(new ResourceLocation(id));
        return this;
    }

    public boolean contains(ResourceLocation id) {
        return members.contains(id);
    }

    public Set<ResourceLocation> members() {
        return Collections.unmodifiableSet(members);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TagKey<?> t && t.registry.equals(registry) && t.location.equals(location);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "TagKey[" + registry + " / " + location + "]";
    }
}
