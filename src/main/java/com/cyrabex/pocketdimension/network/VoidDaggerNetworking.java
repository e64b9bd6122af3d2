/*
 * Carries the rift tablet's traffic over one Forge SimpleChannel: nine client-to-server requests
 * and three server-to-client replies, each a record with its own read, write and handle. Server
 * handlers queue their work onto the main thread, find the sending player and call a private
 * action method. That method checks the config flag and tablet ownership, changes the player's
 * saved rift locations through RiftLocationSavedData or the rift managers, then pushes a fresh
 * location list and guest list back. Client handlers pass each reply to ClientPayloadHandler.
 * register must run on both sides, in the same order, before anything is sent.
 */
package com.cyrabex.pocketdimension.network;

import com.cyrabex.pocketdimension.PocketDimensionConfig;
import com.cyrabex.pocketdimension.PocketDimensionMod;
import com.cyrabex.pocketdimension.client.ClientPayloadHandler;
import com.cyrabex.pocketdimension.item.VoidDaggerItem;
import com.cyrabex.pocketdimension.server.PocketManager;
import com.cyrabex.pocketdimension.server.RiftAdvancements;
import com.cyrabex.pocketdimension.server.RiftLocationManager;
import com.cyrabex.pocketdimension.server.RiftLocationSavedData;
import com.cyrabex.pocketdimension.server.RiftPairManager;
import com.cyrabex.pocketdimension.server.SavedRiftLocation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class VoidDaggerNetworking {
    /**
     * Both sides must send exactly this string; the two equals predicates reject any other value,
     * so a changed message layout needs a new version here.
     */
    private static final String NETWORK_PROTOCOL_VERSION = "1.3.0";
    /**
     * Caps the number of location entries that are written and read, so one list message never
     * carries more than 256 entries.
     */
    private static final int MAX_LOCATIONS = 256;
    /**
     * Cap for guest entries, applied the same way as MAX_LOCATIONS in PocketGuestsPayload.
     */
    private static final int MAX_POCKET_GUESTS = 64;

    /**
     * The channel is identified by the riftbound:main name, and the version check from
     * NETWORK_PROTOCOL_VERSION is applied to both directions.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("riftbound", "main"),
            () -> NETWORK_PROTOCOL_VERSION,
            NETWORK_PROTOCOL_VERSION::equals,
            NETWORK_PROTOCOL_VERSION::equals
    );

    /**
     * Discriminator counter; each registration takes the next value, so registration order decides
     * the id each message type uses on the wire.
     */
    private static int nextPacketId;

    private VoidDaggerNetworking() {
    }

    /**
     * The call order here fixes packet ids 0 to 11: server-bound messages take 0 to 8 and
     * client-bound messages take 9 to 11. Inserting or moving a line shifts every later id, so
     * both sides need the same build.
     */
    public static void register() {
        registerServerMessage(RequestLocationListPayload.class, RequestLocationListPayload::write, RequestLocationListPayload::read, RequestLocationListPayload::handle);
        registerServerMessage(SaveLocationPayload.class, SaveLocationPayload::write, SaveLocationPayload::read, SaveLocationPayload::handle);
        registerServerMessage(RenameLocationPayload.class, RenameLocationPayload::write, RenameLocationPayload::read, RenameLocationPayload::handle);
        registerServerMessage(DeleteLocationPayload.class, DeleteLocationPayload::write, DeleteLocationPayload::read, DeleteLocationPayload::handle);
        registerServerMessage(ToggleFavoritePayload.class, ToggleFavoritePayload::write, ToggleFavoritePayload::read, ToggleFavoritePayload::handle);
        registerServerMessage(OpenLocationRiftPayload.class, OpenLocationRiftPayload::write, OpenLocationRiftPayload::read, OpenLocationRiftPayload::handle);
        registerServerMessage(OpenPocketRiftPayload.class, OpenPocketRiftPayload::write, OpenPocketRiftPayload::read, OpenPocketRiftPayload::handle);
        registerServerMessage(TabletKeyActionPayload.class, TabletKeyActionPayload::write, TabletKeyActionPayload::read, TabletKeyActionPayload::handle);
        registerServerMessage(KickPocketGuestPayload.class, KickPocketGuestPayload::write, KickPocketGuestPayload::read, KickPocketGuestPayload::handle);

        registerClientMessage(LocationListPayload.class, LocationListPayload::write, LocationListPayload::read, LocationListPayload::handle);
        registerClientMessage(PocketGuestsPayload.class, PocketGuestsPayload::write, PocketGuestsPayload::read, PocketGuestsPayload::handle);
        registerClientMessage(PersonalRiftCollisionPayload.class, PersonalRiftCollisionPayload::write, PersonalRiftCollisionPayload::read, PersonalRiftCollisionPayload::handle);
    }

    /**
     * Registers a message that may only travel to the server; the handler always runs with a
     * server-side sender.
     */
    private static <T> void registerServerMessage(Class<T> type, BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder, BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
        CHANNEL.registerMessage(nextPacketId++, type, encoder, decoder, handler, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * Registers a message that may only travel to the client; its handler has no sender and only
     * forwards to client code.
     */
    private static <T> void registerClientMessage(Class<T> type, BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder, BiConsumer<T, Supplier<NetworkEvent.Context>> handler) {
        CHANNEL.registerMessage(nextPacketId++, type, encoder, decoder, handler, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    public static void sendToServer(Object payload) {
        CHANNEL.sendToServer(payload);
    }

    /**
     * Sends the location list and then the guest list, so a single refresh request updates both
     * parts of the tablet screen.
     */
    private static void sendList(ServerPlayer player) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), LocationListPayload.from(RiftLocationManager.allFor(player)));
        sendPocketGuests(player);
    }

    /**
     * Builds the guest list from RiftPairManager.visitorsFor and sorts it by name, ignoring case.
     * For example, "bob", "Alice" and "carl" arrive as Alice, bob, carl. The ownerControls flag is
     * whatever isInsideOwnPocket reports at send time.
     */
    public static void sendPocketGuests(ServerPlayer player) {
        List<PocketGuest> guests = RiftPairManager.visitorsFor(player).stream()
                .map(guest -> new PocketGuest(guest.m_20148_(), guest.m_36316_().getName()))
                .sorted(Comparator.comparing(PocketGuest::name, String.CASE_INSENSITIVE_ORDER))
                .toList();
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new PocketGuestsPayload(RiftPairManager.isInsideOwnPocket(player), guests));
    }

    /**
     * Convenience overload that passes player.m_20182_() as the teleport target.
     */
    public static void setPersonalRiftCollision(ServerPlayer player, boolean noPhysics) {
        setPersonalRiftCollision(player, noPhysics, player.m_20182_());
    }

    /**
     * Splits the target vector into three doubles, because the payload carries x, y and z as
     * separate primitive fields.
     */
    public static void setPersonalRiftCollision(ServerPlayer player, boolean noPhysics, Vec3 teleportTarget) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new PersonalRiftCollisionPayload(noPhysics, teleportTarget.f_82479_, teleportTarget.f_82480_, teleportTarget.f_82481_));
    }

    /**
     * Shared gate for the tablet actions. It fails silently when the points GUI is disabled in
     * config, and with an action-bar message when RiftLocationManager.hasVoidDagger is false.
     */
    private static boolean validDaggerAction(ServerPlayer player) {
        if (!PocketDimensionConfig.ENABLE_VOID_DAGGER_POINTS_GUI.get()) {
            return false;
        }
        if (!RiftLocationManager.hasVoidDagger(player)) {
            RiftLocationManager.actionBar(player, "You need a Rift Tablet.");
            return false;
        }
        return true;
    }

    /**
     * Checks run in this order: the config and tablet gate, name cleaning, the pocket-ownership
     * check and the duplicate-name check. Only after all of them pass is a new record stored and
     * the list resent. Each failure ends with one action-bar message and changes nothing.
     */
    private static void saveLocation(ServerPlayer player, String rawName) {
        if (!validDaggerAction(player)) {
            return;
        }
        Optional<String> cleanName = RiftLocationManager.cleanName(rawName);
        if (cleanName.isEmpty()) {
            RiftLocationManager.actionBar(player, "Location name must be 1-32 characters.");
            return;
        }
        // Inside THE_VOID, a spot can be saved only if it lies within the player's own pocket.
        // getOrCreate runs as part of this check, so a player without a pocket gets one here.
        if (player.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID)
                && !PocketManager.getOrCreate(player).contains(player.m_20185_(), player.m_20189_())) {
            RiftLocationManager.actionBar(player, "You cannot save another player's Pocket.");
            return;
        }
        RiftLocationSavedData data = RiftLocationManager.data(player.f_8924_);
        // Passing null as the excluded id means any existing location of this player with the same
        // cleaned name blocks the save.
        if (data.hasName(player.m_20148_(), cleanName.get(), null)) {
            RiftLocationManager.actionBar(player, "You already saved a location with that name.");
            return;
        }
        // Each save gets a fresh random UUID, starts as not a favorite and is stamped with the
        // current wall-clock time in milliseconds.
        SavedRiftLocation location = new SavedRiftLocation(
                UUID.randomUUID(),
                player.m_20148_(),
                cleanName.get(),
                player.m_9236_().m_46472_(),
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                player.m_146908_(),
                player.m_146909_(),
                false,
                System.currentTimeMillis()
        );
        data.upsert(location);
        sendList(player);
        RiftLocationManager.actionBar(player, "Location saved.");
    }

    /**
     * Unlike saving, this passes the location's own id to hasName as the excluded id. Renaming
     * "Home" to "Home" is therefore not a duplicate. The name check runs before the existence
     * check, so an unknown id with a taken name gets the duplicate message.
     */
    private static void renameLocation(ServerPlayer player, UUID id, String rawName) {
        if (!validDaggerAction(player)) {
            return;
        }
        Optional<String> cleanName = RiftLocationManager.cleanName(rawName);
        if (cleanName.isEmpty()) {
            RiftLocationManager.actionBar(player, "Location name must be 1-32 characters.");
            return;
        }
        RiftLocationSavedData data = RiftLocationManager.data(player.f_8924_);
        if (data.hasName(player.m_20148_(), cleanName.get(), id)) {
            RiftLocationManager.actionBar(player, "You already saved a location with that name.");
            return;
        }
        // getOwned looks up the id under this player's UUID, so only the player's own locations
        // are found. If nothing is found, the list is not resent.
        data.getOwned(player.m_20148_(), id).ifPresentOrElse(location -> {
            data.upsert(location.withName(cleanName.get()));
            sendList(player);
        }, () -> RiftLocationManager.actionBar(player, "That location no longer exists."));
    }

    /**
     * Gives no feedback when the id is unknown. The list is resent anyway, so a stale entry on the
     * client disappears.
     */
    private static void deleteLocation(ServerPlayer player, UUID id) {
        if (!validDaggerAction(player)) {
            return;
        }
        RiftLocationManager.data(player.f_8924_).delete(player.m_20148_(), id);
        sendList(player);
    }

    /**
     * An existing favorite is turned off through withFavorite(false). Turning one on goes through
     * data.setFavorite instead of withFavorite(true). The list is resent only when the location
     * was found.
     */
    private static void toggleFavorite(ServerPlayer player, UUID id) {
        if (!validDaggerAction(player)) {
            return;
        }
        RiftLocationSavedData data = RiftLocationManager.data(player.f_8924_);
        data.getOwned(player.m_20148_(), id).ifPresentOrElse(location -> {
            if (location.favorite()) {
                data.upsert(location.withFavorite(false));
            } else {
                data.setFavorite(player.m_20148_(), location.id());
            }
            sendList(player);
        }, () -> RiftLocationManager.actionBar(player, "That location no longer exists."));
    }

    /**
     * This looks the location up through RiftLocationManager.getOwned with the player, not through
     * the saved data directly. player.m_6915_() runs only when openLocationRift returns true.
     */
    private static void openLocationRift(ServerPlayer player, UUID id) {
        if (!validDaggerAction(player)) {
            return;
        }
        RiftLocationManager.getOwned(player, id).ifPresentOrElse(location -> {
            if (RiftPairManager.openLocationRift(player, location)) {
                player.m_6915_();
            }
        }, () -> RiftLocationManager.actionBar(player, "That location no longer exists."));
    }

    private static void openPocketRift(ServerPlayer player) {
        if (!validDaggerAction(player)) {
            return;
        }
        // The result is discarded; the call makes sure the player's pocket exists before
        // openPocketRift runs.
        PocketManager.getOrCreate(player);
        if (RiftPairManager.openPocketRift(player)) {
            player.m_6915_();
        }
    }

    /**
     * Key presses use hasEquippedTablet, not the hasVoidDagger check used by the GUI actions. The
     * advancement is granted on every press with an equipped tablet, before the config check, so
     * it is granted even when the action itself is then refused.
     */
    private static void handleTabletKeyAction(ServerPlayer player, TabletKeyAction action) {
        if (!RiftLocationManager.hasEquippedTablet(player)) {
            player.m_5661_(Component.m_237115_("message.pocket_dimension.not_equipped"), true);
            return;
        }
        RiftAdvancements.obtainedTablet(player);
        // Entering the pocket stays available even when the points GUI is disabled
        if (!PocketDimensionConfig.ENABLE_VOID_DAGGER_POINTS_GUI.get()
                && action != TabletKeyAction.ENTER_POCKET) {
            return;
        }
        // Covers all three TabletKeyAction constants. OPEN_FAVORITE uses the same
        // open-then-m_6915_ sequence as openLocationRift, but reports a missing favorite with a
        // translated message.
        switch (action) {
            case OPEN_TABLET -> VoidDaggerItem.openTablet(player);
            case OPEN_FAVORITE -> RiftLocationManager.favoriteFor(player).ifPresentOrElse(location -> {
                if (RiftPairManager.openLocationRift(player, location)) {
                    player.m_6915_();
                }
            }, () -> player.m_5661_(Component.m_237115_("message.pocket_dimension.no_favorite"), true));
            case ENTER_POCKET -> RiftPairManager.openPersonalPocketRift(player);
        }
    }

    /**
     * Returns the sending player. This can be null, which every server handler checks before
     * acting.
     */
    private static ServerPlayer sender(Supplier<NetworkEvent.Context> contextSupplier) {
        return contextSupplier.get().getSender();
    }

    /**
     * Marks the packet as handled right after the work is queued, not after the queued work
     * finishes.
     */
    private static void handled(Supplier<NetworkEvent.Context> contextSupplier) {
        contextSupplier.get().setPacketHandled(true);
    }

    /**
     * Client-side view of one saved location. The dimension is sent as its string form, and
     * riftOpen is a snapshot taken when the list was built.
     */
    public record LocationEntry(UUID id, String name, String dimension, boolean favorite, long createdAt, boolean riftOpen) {
    }

    /**
     * Carries no data; receiving it only tells the server to resend both lists.
     */
    public record RequestLocationListPayload() {
        private static RequestLocationListPayload read(FriendlyByteBuf buffer) {
            return new RequestLocationListPayload();
        }

        /**
         * Writes nothing, and read consumes nothing, so the body is empty on the wire.
         */
        private void write(FriendlyByteBuf buffer) {
        }

        /**
         * enqueueWork moves the work onto the server's main thread. Like every server handler
         * here, it resolves the sender inside the queued task and skips the work when there is
         * none.
         */
        private static void handle(RequestLocationListPayload payload, Supplier<NetworkEvent.Context> contextSupplier) {
            contextSupplier.get().enqueueWork(() -> {
                ServerPlayer player = sender(contextSupplier);
                if (player != null) VoidDaggerNetworking.sendList(player);
            });
            handled(contextSupplier);
        }
    }

    public record SaveLocationPayload(String name) {
        private static SaveLocationPayload read(FriendlyByteBuf buffer) {
            // MAX_NAME_LENGTH is also the limit in the "1-32 characters" message.
            return new SaveLocationPayload(buffer.m_130136_(SavedRiftLocation.MAX_NAME_LENGTH));
        }

        /**
         * Uses the same MAX_NAME_LENGTH limit that read applies on the server.
         */
        private void write(FriendlyByteBuf buffer) {
            buffer.m_130072_(name, SavedRiftLocation.MAX_NAME_LENGTH);
        }

        private static void handle(SaveLocationPayload payload, Supplier<NetworkEvent.Context> contextSupplier) {
            contextSupplier.get().enqueueWork(() -> {
                ServerPlayer player = sender(contextSupplier);
                if (player != null) VoidDaggerNetworking.saveLocation(player, payload.name());
            });
            handled(contextSupplier);
        }
    }

    public record RenameLocationPayload(UUID id, String name) {
        private static RenameLocationPayload read(FriendlyByteBuf buffer) {
            // The id is read before the name; this must match the order in which write puts them
            // into the buffer.
            return new RenameLocationPayload(buffer.m_130259_(), buffer.m_130136_(SavedRiftLocation.MAX_NAME_LENGTH));
        }

        private void write(FriendlyByteBuf buffer) {
            buffer.m_130077_(id);
            buffer.m_130072_(name, SavedRiftLocation.MAX_NAME_LENGTH);
        }

        private static void handle(RenameLocationPayload payload, Supplier<NetworkEvent.Context> contextSupplier) {
            contextSupplier.get().enqueueWork(() -> {
                ServerPlayer player = sender(contextSupplier);
                if (player != null) VoidDaggerNetworking.renameLocation(player, payload.id(), payload.name());
            });
            handled(contextSupplier);
        }
    }

    /**
     * Identifies the location only by id; ownership is enforced by the owner-scoped delete call.
     */
    public record DeleteLocationPayload(UUID id) {
        private static DeleteLocationPayload read(FriendlyByteBuf buffer) {
            return new DeleteLocationPayload(buffer.m_130259_());
        }

        private void write(FriendlyByteBuf buffer) {
            buffer.m_130077_(id);
        }

        private static void handle(DeleteLocationPayload payload, Supplier<NetworkEvent.Context> contextSupplier) {
            contextSupplier.get().enqueueWork(() -> {
                ServerPlayer player = sender(contextSupplier);
                if (player != null) VoidDaggerNetworking.deleteLocation(player, payload.id());
            });
            handled(contextSupplier);
        }
    }

    /**
     * The server decides whether this sets or clears the favorite from the stored state, not from
     * anything the client sends.
     */
    public record ToggleFavoritePayload(UUID id) {
        private static ToggleFavoritePayload read(FriendlyByteBuf buffer) {
            return new ToggleFavoritePayload(buffer.m_130259_());
        }

        private void write(FriendlyByteBuf buffer) {
            buffer.m_130077_(id);
        }

        private static void handle(ToggleFavoritePayload payload, Supplier<NetworkEvent.Context> contextSupplier) {
            contextSupplier.get().enqueueWork(() -> {
                ServerPlayer player = sender(contextSupplier);
                if (player != null) VoidDaggerNetworking.toggleFavorite(player, payload.id());
            });
            handled(contextSupplier);
        }
    }

    /**
     * Only the location id is sent; the position and dimension come from the server's own saved
     * record.
     */
    public record OpenLocationRiftPayload(UUID id) {
        private static OpenLocationRiftPayload read(FriendlyByteBuf buffer) {
            return new OpenLocationRiftPayload(buffer.m_130259_());
        }

        private void write(FriendlyByteBuf buffer) {
            buffer.m_130077_(id);
        }

        private static void handle(OpenLocationRiftPayload payload, Supplier<NetworkEvent.Context> contextSupplier) {
            contextSupplier.get().enqueueWork(() -> {
                ServerPlayer player = sender(contextSupplier);
                if (player != null) VoidDaggerNetworking.openLocationRift(player, payload.id());
            });
            handled(contextSupplier);
        }
    }

    /**
     * Empty request, like RequestLocationListPayload; the target is always the sender's own
     * pocket.
     */
    public record OpenPocketRiftPayload() {
        private static OpenPocketRiftPayload read(FriendlyByteBuf buffer) {
            return new OpenPocketRiftPayload();
        }

        private void write(FriendlyByteBuf buffer) {
        }

        private static void handle(OpenPocketRiftPayload payload, Supplier<NetworkEvent.Context> contextSupplier) {
            contextSupplier.get().enqueueWork(() -> {
                ServerPlayer player = sender(contextSupplier);
                if (player != null) VoidDaggerNetworking.openPocketRift(player);
            });
            handled(contextSupplier);
        }
    }

    /**
     * The keybinding actions a client may request; the server handles each constant in
     * handleTabletKeyAction.
     */
    public enum TabletKeyAction {
        OPEN_TABLET,
        OPEN_FAVORITE,
        ENTER_POCKET
    }

    /**
     * Carries a single enum value, written with m_130068_ and read back with m_130066_ against
     * this enum class.
     */
    public record TabletKeyActionPayload(TabletKeyAction action) {
        private static TabletKeyActionPayload read(FriendlyByteBuf buffer) {
            return new TabletKeyActionPayload(buffer.m_130066_(TabletKeyAction.class));
        }

        private void write(FriendlyByteBuf buffer) {
            buffer.m_130068_(action);
        }

        private static void handle(TabletKeyActionPayload payload, Supplier<NetworkEvent.Context> contextSupplier) {
            contextSupplier.get().enqueueWork(() -> {
                ServerPlayer player = sender(contextSupplier);
                if (player != null) VoidDaggerNetworking.handleTabletKeyAction(player, payload.action());
            });
            handled(contextSupplier);
        }
    }

    /**
     * One pocket visitor as shown to the owner: a UUID and a display name capped at 64 characters
     * on the wire.
     */
    public record PocketGuest(UUID id, String name) {
    }

    public record KickPocketGuestPayload(UUID guestId) {
        private static KickPocketGuestPayload read(FriendlyByteBuf buffer) {
            return new KickPocketGuestPayload(buffer.m_130259_());
        }

        private void write(FriendlyByteBuf buffer) {
            buffer.m_130077_(guestId);
        }

        /**
         * The guest list is resent even when validDaggerAction fails, so the client's guest view
         * is refreshed either way.
         */
        private static void handle(KickPocketGuestPayload payload, Supplier<NetworkEvent.Context> contextSupplier) {
            contextSupplier.get().enqueueWork(() -> {
                ServerPlayer owner = sender(contextSupplier);
                if (owner != null) {
                    if (validDaggerAction(owner)) {
                        RiftPairManager.kickVisitor(owner, payload.guestId());
                    }
                    sendPocketGuests(owner);
                }
            });
            handled(contextSupplier);
        }
    }

    public record LocationListPayload(List<LocationEntry> locations) {
        /**
         * Converts the server records into client entries. For each location, the open-rift flag
         * is queried from RiftPairManager using the owner UUID and location id at build time.
         */
        public static LocationListPayload from(List<SavedRiftLocation> locations) {
            List<LocationEntry> entries = new ArrayList<>();
            for (SavedRiftLocation location : locations) {
                entries.add(new LocationEntry(
                        location.id(),
                        location.name(),
                        location.dimension().m_135782_().toString(),
                        location.favorite(),
                        location.createdAt(),
                        RiftPairManager.isLocationOpen(location.ownerUuid(), location.id())
                ));
            }
            return new LocationListPayload(entries);
        }

        /**
         * The count is capped at 256 on read. An oversized count therefore reads at most 256
         * entries, and any remaining bytes are left unread.
         */
        private static LocationListPayload read(FriendlyByteBuf buffer) {
            int count = Math.min(buffer.m_130242_(), MAX_LOCATIONS);
            List<LocationEntry> entries = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                // Java evaluates these arguments from left to right, so the read order matches
                // write: id, name, dimension (up to 128 characters), favorite, createdAt,
                // riftOpen.
                entries.add(new LocationEntry(buffer.m_130259_(), buffer.m_130136_(SavedRiftLocation.MAX_NAME_LENGTH), buffer.m_130136_(128), buffer.readBoolean(), buffer.readLong(), buffer.readBoolean()));
            }
            return new LocationListPayload(entries);
        }

        /**
         * Entries beyond 256 are dropped without notice. A list of 300 locations is sent as its
         * first 256.
         */
        private void write(FriendlyByteBuf buffer) {
            int count = Math.min(locations.size(), MAX_LOCATIONS);
            buffer.m_130130_(count);
            for (int i = 0; i < count; i++) {
                LocationEntry entry = locations.get(i);
                buffer.m_130077_(entry.id());
                buffer.m_130072_(entry.name(), SavedRiftLocation.MAX_NAME_LENGTH);
                buffer.m_130072_(entry.dimension(), 128);
                buffer.writeBoolean(entry.favorite());
                buffer.writeLong(entry.createdAt());
                buffer.writeBoolean(entry.riftOpen());
            }
        }

        /**
         * DistExecutor runs the inner supplier only on the client distribution, so
         * ClientPayloadHandler is never called on a dedicated server.
         */
        private static void handle(LocationListPayload payload, Supplier<NetworkEvent.Context> contextSupplier) {
            contextSupplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPayloadHandler.handle(payload)));
            handled(contextSupplier);
        }
    }

    /**
     * ownerControls tells the client whether the receiving player was inside their own pocket when
     * the list was sent.
     */
    public record PocketGuestsPayload(boolean ownerControls, List<PocketGuest> guests) {
        private static PocketGuestsPayload read(FriendlyByteBuf buffer) {
            boolean ownerControls = buffer.readBoolean();
            // Applies the same capping as the location list: at most 64 guests, each name read
            // with a limit of 64.
            int count = Math.min(buffer.m_130242_(), MAX_POCKET_GUESTS);
            List<PocketGuest> guests = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                guests.add(new PocketGuest(buffer.m_130259_(), buffer.m_130136_(64)));
            }
            return new PocketGuestsPayload(ownerControls, guests);
        }

        /**
         * The boolean is written before the count, which is the order read expects.
         */
        private void write(FriendlyByteBuf buffer) {
            buffer.writeBoolean(ownerControls);
            int count = Math.min(guests.size(), MAX_POCKET_GUESTS);
            buffer.m_130130_(count);
            for (int i = 0; i < count; i++) {
                PocketGuest guest = guests.get(i);
                buffer.m_130077_(guest.id());
                buffer.m_130072_(guest.name(), 64);
            }
        }

        private static void handle(PocketGuestsPayload payload, Supplier<NetworkEvent.Context> contextSupplier) {
            contextSupplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPayloadHandler.handle(payload)));
            handled(contextSupplier);
        }
    }

    /**
     * Tells the client whether to turn off collision for itself and gives a position, written as
     * one boolean followed by three doubles in x, y, z order.
     */
    public record PersonalRiftCollisionPayload(boolean noPhysics, double x, double y, double z) {
        private static PersonalRiftCollisionPayload read(FriendlyByteBuf buffer) {
            return new PersonalRiftCollisionPayload(buffer.readBoolean(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
        }

        private void write(FriendlyByteBuf buffer) {
            buffer.writeBoolean(noPhysics);
            buffer.writeDouble(x);
            buffer.writeDouble(y);
            buffer.writeDouble(z);
        }

        /**
         * Forwards to client code through DistExecutor, the same way the other client-bound
         * messages do.
         */
        private static void handle(PersonalRiftCollisionPayload payload, Supplier<NetworkEvent.Context> contextSupplier) {
            contextSupplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPayloadHandler.handle(payload)));
            handled(contextSupplier);
        }
    }
}
