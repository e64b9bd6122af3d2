/*
 * Calls each network payload's private write and then its static read on the same buffer, and
 * compares the result with the original by equals. A round trip must consume every written byte.
 * Location lists are cut to 256 entries and guest lists to 64, and a 33-character name must fail
 * with a RuntimeException in any payload that carries names.
 */
package com.cyrabex.pocketdimension.network;

import static org.junit.jupiter.api.Assertions.*;

import com.cyrabex.pocketdimension.network.VoidDaggerNetworking.*;

import io.netty.buffer.Unpooled;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

/** Each payload's write then read gives back the same message; lists and names are clamped. */
class PayloadCodecTest {
    private static final UUID ID = UUID.fromString("0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0");
    /**
     * The entry uses a non-ASCII letter, a nether id, both flags true and a large timestamp, so
     * multi-byte text and every field are covered.
     */
    private static final LocationEntry ENTRY = new LocationEntry(ID, "Home ä", "minecraft:the_nether", true, 1_700_000_000_123L, true);

    @Test
    void everyPayloadReadsBackWhatWasWritten() throws Exception {
        // The list holds one of each payload plus both key actions, a name exactly at the
        // 32-character limit, a negative timestamp and a negative coordinate.
        List<Object> payloads = List.of(
                new RequestLocationListPayload(),
                new SaveLocationPayload("x".repeat(32)),
                new RenameLocationPayload(ID, "Den"),
                new DeleteLocationPayload(ID),
                new ToggleFavoritePayload(ID),
                new OpenLocationRiftPayload(ID),
                new OpenPocketRiftPayload(),
                new TabletKeyActionPayload(TabletKeyAction.OPEN_FAVORITE),
                new TabletKeyActionPayload(TabletKeyAction.ENTER_POCKET),
                new KickPocketGuestPayload(ID),
                new LocationListPayload(List.of(ENTRY, new LocationEntry(UUID.randomUUID(), "b", "pocket_dimension:the_void", false, -1L, false))),
                new PocketGuestsPayload(true, List.of(new PocketGuest(ID, "alice"), new PocketGuest(UUID.randomUUID(), "Bob"))),
                new PersonalRiftCollisionPayload(true, 0.5D, 60.9D, -1234567.25D));
        for (Object payload : payloads) {
            assertEquals(payload, roundTrip(payload));
        }
    }

    @Test
    void listsAreClampedAndLongNamesCannotBeWritten() throws Exception {
        // 300 entries come back as 256, and 70 guests as 64.
        LocationListPayload many = new LocationListPayload(Collections.nCopies(300, ENTRY));
        assertEquals(Collections.nCopies(256, ENTRY), ((LocationListPayload) roundTrip(many)).locations());
        PocketGuestsPayload crowd = new PocketGuestsPayload(false, Collections.nCopies(70, new PocketGuest(ID, "g")));
        assertEquals(64, ((PocketGuestsPayload) roundTrip(crowd)).guests().size());

        // 33 is one over the name limit. Each of the three payloads must throw whether the failure
        // comes from write or from read.
        String name = "x".repeat(33);
        for (Object payload : List.of(new SaveLocationPayload(name), new RenameLocationPayload(ID, name),
                new LocationListPayload(List.of(new LocationEntry(ID, name, "minecraft:overworld", false, 0L, false))))) {
            assertThrows(RuntimeException.class, () -> roundTrip(payload));
        }
    }

    /** Calls the payload's private write, then its private read on the same bytes; all bytes must be read. */
    private static Object roundTrip(Object payload) throws Exception {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        Method write = payload.getClass().getDeclaredMethod("write", FriendlyByteBuf.class);
        Method read = payload.getClass().getDeclaredMethod("read", FriendlyByteBuf.class);
        // Both methods are private, so reflection has to unlock them first.
        write.setAccessible(true);
        read.setAccessible(true);
        try {
            write.invoke(payload, buffer);
            // Read is invoked with a null receiver, so it must be static.
            Object back = read.invoke(null, buffer);
            // Leftover bytes would mean write and read disagree on the layout.
            assertEquals(0, buffer.readableBytes());
            return back;
        } catch (InvocationTargetException exception) {
            // The cause is unwrapped so assertThrows sees the payload's own exception; a cause
            // that is not a RuntimeException makes this cast throw ClassCastException instead.
            throw (RuntimeException) exception.getCause();
        }
    }
}
