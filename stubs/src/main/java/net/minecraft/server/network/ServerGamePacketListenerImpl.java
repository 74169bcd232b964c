// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; the client shares the one
// world model here, so the packets sent through it have nothing left to carry and are dropped.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    /** send. */
    public void m_9829_(Packet<?> packet) {
    }
}
