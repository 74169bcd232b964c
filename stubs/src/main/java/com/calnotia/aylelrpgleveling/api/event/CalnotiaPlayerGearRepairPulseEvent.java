// Stand-in for the Leveling mod's periodic gear-repair pulse: tells listeners to repair a fraction of a player's gear.
package com.calnotia.aylelrpgleveling.api.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class CalnotiaPlayerGearRepairPulseEvent extends Event {
    private final ServerPlayer player;
    private final double fraction;

    public CalnotiaPlayerGearRepairPulseEvent(ServerPlayer player, double fraction) {
        this.player = player;
        this.fraction = fraction;
    }

    public ServerPlayer getPlayer() { return player; }

    public double getFraction() { return fraction; }
}
