// Stand-in for Forge's ServerLifecycleHooks: the running integrated server (set by the launcher).
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Launcher: the server now running, or null once it has stopped. */
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }

    private ServerLifecycleHooks() {
    }
}
