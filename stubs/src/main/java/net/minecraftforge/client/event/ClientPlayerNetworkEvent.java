// Stand-in for Forge's ClientPlayerNetworkEvent: the client's connection events; LoggingOut fires when it leaves the world.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
