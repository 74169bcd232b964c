// Stand-in for Minecraft's Packet: a message for a packet listener (the stand-in hands packets over in memory).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
