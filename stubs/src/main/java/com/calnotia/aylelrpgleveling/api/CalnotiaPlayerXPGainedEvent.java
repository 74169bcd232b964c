// Stand-in for the Leveling mod's XP-gained event: posted on the Forge game bus each time a player gains XP.
package com.calnotia.aylelrpgleveling.api;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class CalnotiaPlayerXPGainedEvent extends Event {
    private final ServerPlayer player;
    private final long amount;

    public CalnotiaPlayerXPGainedEvent(ServerPlayer player, long amount) {
        this.player = player;
        this.amount = amount;
    }

    public ServerPlayer getPlayer() { return player; }

    public long getAmount() { return amount; }
}
