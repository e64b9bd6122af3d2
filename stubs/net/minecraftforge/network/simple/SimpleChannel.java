// Stand-in for Forge's SimpleChannel in one JVM: messages are encoded, decoded by id and handled on the other side.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Delivers each message within the same JVM at once: it encodes the message into a fresh buffer,
 * reads the id back, decodes and calls the handler synchronously, unlike Forge, which sends
 * packets over the connection.
 */
public class SimpleChannel {
    // Set by the host: the server player the local client follows, or null when no client is connected.
    public static Supplier<ServerPlayer> localPlayer = () -> null;

    private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
    }

    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        Message<M> message = new Message<>(id, encoder, decoder, handler, direction);
        byType.put(type, message);
        byId.put(id, message);
    }

    public void sendToServer(Object message) {
        ServerPlayer sender = localPlayer.get();
        if (sender != null) {
            deliver(message, NetworkDirection.PLAY_TO_SERVER, new NetworkEvent.Context(sender));
        }
    }

    public void send(PacketDistributor.PacketTarget target, Object message) {
        ServerPlayer player = target.player().get();
        // Messages to any player other than the local one are dropped silently.
        if (player != null && player == localPlayer.get()) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, new NetworkEvent.Context(null));
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, NetworkEvent.Context context) {
        String remote = version.get();
        // Versions are checked on every delivery, whereas Forge compares them once during the
        // login handshake.
        if (!clientAcceptedVersions.test(remote) || !serverAcceptedVersions.test(remote)) {
            throw new IllegalStateException("Channel " + name + " refused the connection: protocol version " + remote);
        }
        Message<M> sent = (Message<M>) byType.get(message.getClass());
        if (sent == null) {
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on channel " + name);
        }
        if (sent.direction().filter(allowed -> allowed != direction).isPresent()) {
            throw new IllegalStateException(message.getClass().getName() + " may not be sent " + direction);
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.m_130130_(sent.id());
        sent.encoder().accept(message, buffer);
        Message<M> received = (Message<M>) byId.get(buffer.m_130242_());
        M decoded = received.decoder().apply(buffer);
        received.handler().accept(decoded, () -> context);
    }
}
