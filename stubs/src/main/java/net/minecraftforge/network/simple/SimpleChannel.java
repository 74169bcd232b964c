// Stand-in for Forge's SimpleChannel: packets are encoded to bytes, decoded into a new message and handled on the other side (the client at its next tick), with the sender set.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleChannel.class);

    private record MessageType<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                  Function<FriendlyByteBuf, M> decoder,
                                  BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    /** Packets on their way to the client: handled at the client's next tick, as over a connection. */
    private static final Queue<Runnable> TO_CLIENT = new ConcurrentLinkedQueue<>();

    /** The client's tick: handles the packets the server sent since the last one, in order. */
    public static void deliverToClient() {
        for (Runnable packet; (packet = TO_CLIENT.poll()) != null; ) packet.run();
    }

    private final ResourceLocation name;
    private final Map<Integer, MessageType<?>> byId = new HashMap<>();
    private final Map<Class<?>, MessageType<?>> byClass = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(this, type, id);
    }

    private synchronized void add(MessageType<?> type) {
        if (byId.containsKey(type.id())) {
            throw new IllegalStateException("Channel " + name + ": packet id " + type.id() + " is already used by "
                    + byId.get(type.id()).type().getName());
        }
        if (byClass.containsKey(type.type())) {
            throw new IllegalStateException("Channel " + name + ": " + type.type().getName() + " is already registered");
        }
        byId.put(type.id(), type);
        byClass.put(type.type(), type);
    }

    /** Sends from the client: the server handles it with the player of this client as sender. */
    public <M> void sendToServer(M message) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        List<ServerPlayer> players = server == null ? List.of() : server.m_6846_().m_11314_();
        if (players.isEmpty()) {
            LOGGER.warn("Channel {}: {} dropped, no server connection", name, message.getClass().getSimpleName());
            return;
        }
        // The sender is always the first player in the server's list, whichever client sent it,
        // and the handler runs at once inside this call; in Forge the packet goes over that
        // client's connection and is handled later on the server thread.
        deliver(toBytes(message), NetworkDirection.PLAY_TO_SERVER, players.get(0));
    }

    /** Sends from the server to the clients of the target's players that are still connected. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        byte[] bytes = toBytes(message);
        for (ServerPlayer player : target.players()) {
            if (player == null || server == null || !server.m_6846_().m_11314_().contains(player)) {
                LOGGER.debug("Channel {}: {} dropped, player not connected", name, message.getClass().getSimpleName());
                continue;
            }
            TO_CLIENT.add(() -> deliver(bytes, NetworkDirection.PLAY_TO_CLIENT, null));
        }
    }

    @SuppressWarnings("unchecked")
    private <M> byte[] toBytes(M message) {
        MessageType<M> type;
        synchronized (this) {
            type = (MessageType<M>) byClass.get(message.getClass());
        }
        if (type == null) {
            throw new IllegalArgumentException("Channel " + name + ": " + message.getClass().getName() + " is not registered");
        }
        ByteBuf raw = Unpooled.buffer();
        FriendlyByteBuf buf = new FriendlyByteBuf(raw);
        buf.writeInt(type.id());
        type.encoder().accept(message, buf);
        byte[] bytes = new byte[raw.readableBytes()];
        raw.getBytes(raw.readerIndex(), bytes);
        return bytes;
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(byte[] bytes, NetworkDirection direction, ServerPlayer sender) {
        ByteBuf raw = Unpooled.wrappedBuffer(bytes);
        FriendlyByteBuf buf = new FriendlyByteBuf(raw);
        int id = buf.readInt();
        MessageType<M> type;
        synchronized (this) {
            type = (MessageType<M>) byId.get(id);
        }
        if (type == null) throw new IllegalStateException("Channel " + name + ": unknown packet id " + id);
        M message = type.decoder().apply(buf);
        if (raw.isReadable()) {
            LOGGER.error("Channel {}: {} left {} bytes unread", name, type.type().getSimpleName(), raw.readableBytes());
        }
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        // The handler is called directly here, while Forge's consumerMainThread wraps it in
        // enqueueWork and marks the packet handled.
        type.handler().accept(message, () -> context);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id) {
            this.channel = channel;
            this.type = type;
            this.id = id;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = handler;
            return this;
        }

        public void add() {
            if (encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Packet " + type.getName() + " needs an encoder, a decoder and a consumer");
            }
            channel.add(new MessageType<>(id, type, encoder, decoder, consumer));
        }
    }
}
