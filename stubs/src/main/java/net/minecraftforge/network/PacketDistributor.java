// Stand-in for Forge's PacketDistributor: chooses which players' clients receive a server packet.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class PacketDistributor<T> {
    /** One player's client. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player));
    /** Every connected player's client. */
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(unused -> {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : List.copyOf(server.m_6846_().m_11314_());
    });

    private final Function<T, List<ServerPlayer>> resolver;

    private PacketDistributor(Function<T, List<ServerPlayer>> resolver) {
        this.resolver = resolver;
    }

    public PacketTarget with(Supplier<T> input) {
        // The supplier is read only when players() is called, not here as in Forge, so the target
        // follows later changes to it.
        return new PacketTarget(() -> resolver.apply(input.get()));
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> resolver.apply(null));
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        /** The players whose clients receive the packet. */
        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}
