// Stand-in for the sister mod aylelrpgdecorations: only its stolen sleigh bell items, registered when the mod is set as loaded.
package com.calnotia.aylelrpgdecorations;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class DecorationsStandIn {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "aylelrpgdecorations");

    static {
        for (String metal : new String[] {"copper", "silver", "gold", "aurora"}) {
            ITEMS.register("stolen_sleigh_bell_" + metal, () -> new Item(new Item.Properties()));
        }
    }

    /** Launcher: puts the bell items on the mod bus's item registration. */
    public static void start(IEventBus modBus) {
        ITEMS.register(modBus);
    }

    private DecorationsStandIn() {
    }
}
