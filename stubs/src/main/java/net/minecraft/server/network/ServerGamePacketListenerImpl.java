// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; with the client in the same
// world model there is nothing to carry, so sent packets are only counted.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public ServerPlayer f_9743_;
    private int packetsSent;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
    }

    /** send. */
    public void m_9829_(Packet<?> packet) {
        packetsSent++;
    }

    /** Internal: how many packets were handed to this connection. */
    public int packetsSent() {
        return packetsSent;
    }
}
