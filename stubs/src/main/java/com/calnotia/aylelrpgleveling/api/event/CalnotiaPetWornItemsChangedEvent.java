// Stand-in for the Leveling mod's event posted when the items a pet wears change (wear, breakage).
package com.calnotia.aylelrpgleveling.api.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class CalnotiaPetWornItemsChangedEvent extends Event {
    private final LivingEntity pet;
    private final boolean pieceBroken;

    public CalnotiaPetWornItemsChangedEvent(LivingEntity pet, boolean pieceBroken) {
        this.pet = pet;
        this.pieceBroken = pieceBroken;
    }

    public LivingEntity getPet() { return pet; }

    public boolean isPieceBroken() { return pieceBroken; }
}
