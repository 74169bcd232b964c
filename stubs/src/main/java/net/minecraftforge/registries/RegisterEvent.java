// Stand-in for Forge's RegisterEvent: fired on the mod bus once per registry so entries get registered into it.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
    private final IForgeRegistry<?> registry;

    public RegisterEvent(IForgeRegistry<?> registry) {
        this.registry = registry;
    }

    public ResourceKey<? extends IForgeRegistry<?>> getRegistryKey() {
        return registry.getRegistryKey();
    }

    @SuppressWarnings("unchecked")
    public <T> IForgeRegistry<T> getForgeRegistry() {
        return (IForgeRegistry<T>) registry;
    }

    /** Registers the supplied value when this event is for {@code key}'s registry; does nothing otherwise. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends IForgeRegistry<T>> key, ResourceLocation name, Supplier<T> valueSupplier) {
        if (key.location().equals(registry.getRegistryName())) {
            ((IForgeRegistry<T>) registry).register(name, valueSupplier.get());
        }
    }
}
