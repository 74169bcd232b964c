// Stand-in for Forge's LogicalSide: the logical client or server of an event.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT,
    SERVER
}
