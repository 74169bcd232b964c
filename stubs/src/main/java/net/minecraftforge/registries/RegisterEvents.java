// Stand-in for Forge's registry loading step: posts one RegisterEvent per registry on the mod bus (blocks, items, then the rest by name).
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraftforge.eventbus.api.IEventBus;

public final class RegisterEvents {
    /** Launcher: fills every registry from the mod's DeferredRegisters (and any other RegisterEvent listener). */
    public static void fireAll(IEventBus modBus) {
        // touch the vanilla registries so they exist even if no mod register names them
        ForgeRegistries.ITEMS.getRegistryName();
        List<IForgeRegistry<?>> order = new ArrayList<>(RegistryManager.all());
        order.sort(Comparator.comparingInt((IForgeRegistry<?> r) -> rank(r)).thenComparing(r -> r.getRegistryName().toString()));
        for (IForgeRegistry<?> registry : order) {
            modBus.post(new RegisterEvent(registry));
        }
    }

    private static int rank(IForgeRegistry<?> registry) {
        if (registry.getRegistryName().equals(ForgeRegistries.Keys.BLOCKS.location())) return 0;
        if (registry.getRegistryName().equals(ForgeRegistries.Keys.ITEMS.location())) return 1;
        return 2;
    }

    private RegisterEvents() {
    }
}
