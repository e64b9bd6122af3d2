/*
 * Each test drives the tablet screen the way a user would, through the Tablet helpers' clicks,
 * scrolls, typed characters and key presses in window coordinates. It then checks both what the
 * screen draws and the server state behind it: saved locations, favorites, open rifts and pocket
 * visitors. Every test gets a fresh host from start() with the points GUI enabled through the
 * GUI_ON config text. The player the client follows is the last one logged in, so screen input and
 * key presses act for that player. Ticks are run between steps wherever a server-side effect such
 * as a rift has to take hold before it can be checked.
 */
package com.cyrabex.pocketdimension;

import static com.cyrabex.pocketdimension.Rifts.use;
import static com.cyrabex.pocketdimension.Rifts.withTablet;
import static com.cyrabex.pocketdimension.Tablet.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyrabex.pocketdimension.client.VoidDaggerScreen;
import com.cyrabex.pocketdimension.menu.VoidDaggerMenu;
import com.cyrabex.pocketdimension.registry.ModRegistries;
import com.cyrabex.pocketdimension.server.RiftLocationManager;
import com.cyrabex.pocketdimension.server.RiftPairManager;
import com.cyrabex.pocketdimension.server.SavedRiftLocation;

import java.time.Year;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** Jobs 16 to 23 of jobs.md, with the points GUI on, driven through the tablet screen's input. */
class TabletScreenJobsTest extends HostTest {
    @BeforeEach
    void start() {
        // Presses left queued by a run with the GUI off (it never consumes them) would fire here.
        KeyMapping.ALL.values().forEach(key -> {
            // Each mapping is polled until the call reports false, so no key begins the test with
            // a pending press.
            while (key.m_90859_()) {
            }
        });
        // GUI_ON is written to the mod's config file before the start, which turns the points GUI
        // on for every test here.
        host = TestHost.start(dir, GUI_ON);
    }

    /**
     * Moves the player to (x, 64, z) with both angles zero, then runs one tick so server and
     * client both advance past the move.
     */
    private void goTo(ServerPlayer player, double x, double z) {
        player.m_8999_(player.m_284548_(), x, 64.0, z, 0.0F, 0.0F);
        host.tick(1);
    }

    /**
     * Matches the exact saved name; the first match wins, and orElseThrow fails the test when the
     * name is absent.
     */
    private static SavedRiftLocation saved(ServerPlayer player, String name) {
        return RiftLocationManager.allFor(player).stream().filter(l -> l.name().equals(name)).findFirst().orElseThrow();
    }

    /**
     * The mapping id is "key.pocket_dimension." plus the given suffix; one tick follows so the
     * client handles the click.
     */
    private static void pressKey(TestHost host, String key) {
        KeyMapping.ALL.get("key.pocket_dimension." + key).click();
        host.tick(1);
    }

    @Test
    void job16UseOrKeyROpensTheScreenWhichAsksForTheList() {
        ServerPlayer alice = withTablet(host, "alice");
        // Using the tablet opens both the client screen and the server menu, and also grants the
        // tablet criterion of the advancement.
        use(alice);
        assertInstanceOf(VoidDaggerScreen.class, screen());
        assertInstanceOf(VoidDaggerMenu.class, alice.f_36096_);
        assertTrue(alice.m_8960_().progress().get(new ResourceLocation("pocket_dimension", "into_the_unknown")).contains("has_tablet"));
        assertTrue(texts().contains("No saved locations"));
        save("Home");
        // Escape closes the screen, so the row shown after the second use comes from a fresh list
        // rather than the old screen.
        press(ESCAPE);
        assertNull(screen());
        use(alice);
        assertEquals(List.of("Home"), rows());

        // Logging in makes the client follow bob, so the key below acts for bob, whose tablet sits
        // in the Curios "tablet" slot instead of his hand.
        ServerPlayer bob = host.login("bob", 0);
        assertTrue(CuriosApi.equip(bob, "tablet", new ItemStack(ModRegistries.RIFT_TABLET.get())));
        pressKey(host, "open_tablet");
        // The screen is only checked after two more ticks beyond the one pressKey already ran.
        host.tick(2);
        assertInstanceOf(VoidDaggerScreen.class, screen());
    }

    @Test
    void job17SaveGlyphNamesAndSavesTheCurrentLocation() {
        ServerPlayer alice = withTablet(host, "alice");
        // The move happens before the save, so the stored x and z must equal the .5 values
        // exactly.
        goTo(alice, 120.5, -40.5);
        use(alice);
        click(SAVE);
        assertTrue(texts().contains("Location Name"));
        type("Home");
        press(ENTER);
        assertFalse(texts().contains("Location Name"));
        SavedRiftLocation home = saved(alice, "Home");
        assertEquals(120.5, home.x());
        assertEquals(-40.5, home.z());
        assertEquals(List.of("Location saved."), alice.actionBar);
        // The row column alternates name then dimension, and the dimension is drawn by display
        // name rather than id.
        assertEquals(List.of("Home", "Overworld"), column(ROW_TEXT_X));
    }

    @Test
    void job18SearchScrollDetailsAndTooltips() {
        ServerPlayer alice = withTablet(host, "alice");
        use(alice);
        for (String name : List.of("Ash", "Birch", "Cedar", "Dune", "Elm", "Fir", "Grove")) {
            save(name);
        }
        assertEquals(List.of("Ash", "Birch", "Cedar", "Dune", "Elm", "Fir"), rows());
        // With seven entries and six visible rows the scroll offset can reach 1 at most, so a
        // delta of -5 moves the list by just one row.
        assertTrue(scroll(row(2), -5));
        assertEquals(List.of("Birch", "Cedar", "Dune", "Elm", "Fir", "Grove"), rows());
        // After the scroll, row 5 (y = 126 + 24 * 5 = 246) holds Grove.
        click(row(5));
        List<String> details = column(DETAILS_X);
        assertEquals(List.of("Grove", "Dimension", "Overworld", "Favorite", "No", "Void Point", "Closed", "Saved"), details.subList(0, 8));
        assertTrue(details.get(8).endsWith(", " + Year.now().getValue()), details.get(8));
        click(SEARCH);
        // The search ignores case, so "IR" matches Birch and Fir.
        type("IR");
        assertEquals(List.of("Birch", "Fir"), rows());
        assertEquals("Save Current Location - store your current spot", draw(SAVE).tooltip);
        assertEquals("Favorites - show starred anchors", draw(FAVORITES_TAB).tooltip);
    }

    @Test
    void job19FavoriteRenameAndDelete() {
        ServerPlayer alice = withTablet(host, "alice");
        use(alice);
        // Farm sorts above Home. Starring Farm and then Home leaves only Home starred, as the next
        // two asserts check.
        save("Farm");
        save("Home");
        click(row(0));
        click(FAVORITE);
        click(row(1));
        click(FAVORITE);
        assertEquals("Home", RiftLocationManager.favoriteFor(alice).orElseThrow().name());
        assertFalse(saved(alice, "Farm").favorite());
        click(FAVORITES_TAB);
        assertEquals(List.of("* Home"), rows());

        click(SAVED_TAB);
        // With Home starred it lists first, so row 1 is Farm. The four backspaces clear its four
        // letters from the prefilled field before Cabin is typed.
        click(row(1));
        click(RENAME);
        for (int i = 0; i < 4; i++) {
            press(BACKSPACE);
        }
        type("Cabin");
        click(MODAL_SAVE);
        assertEquals(List.of("* Home", "Cabin"), rows());
        click(row(0));
        click(DELETE);
        assertTrue(texts().contains("Delete location?"));
        click(DELETE_CONFIRM);
        assertEquals(List.of("Cabin"), RiftLocationManager.allFor(alice).stream().map(SavedRiftLocation::name).toList());
        assertEquals(List.of("Cabin"), rows());
    }

    @Test
    void job20ArrowOpensAVoidPointAndTheListMarksItOpen() {
        ServerPlayer player = withTablet(host, "arrow");
        use(player);
        save("Home");
        // The player moves away from the saved spot before opening a rift to it.
        goTo(player, 300.5, 300.5);
        click(row(0));
        click(OPEN);
        assertNull(screen());
        assertFalse(player.f_36096_ instanceof VoidDaggerMenu);
        assertTrue(RiftPairManager.isLocationOpen(player.m_20148_(), saved(player, "Home").id()));
        // After 40 ticks the reopened screen still reports the location's Void Point as Open.
        host.tick(40);
        use(player);
        click(row(0));
        assertTrue(column(DETAILS_X).contains("Open"));
    }

    @Test
    void job21KeyVOpensARiftToTheFavoriteOrSaysThereIsNone() {
        // This player gets no tablet through withTablet; equipping it in the Curios slot is enough
        // for both keys to work.
        ServerPlayer player = host.login("keyv", 0);
        assertTrue(CuriosApi.equip(player, "tablet", new ItemStack(ModRegistries.RIFT_TABLET.get())));
        pressKey(host, "open_favorite");
        assertEquals(List.of("You have no favorite Void Point."), player.actionBar);
        pressKey(host, "open_tablet");
        save("Home");
        click(row(0));
        click(FAVORITE);
        press(ESCAPE);
        goTo(player, 300.5, 300.5);
        pressKey(host, "open_favorite");
        assertTrue(RiftPairManager.isLocationOpen(player.m_20148_(), saved(player, "Home").id()));
    }

    @Test
    void job22SideGlyphOpensThePocketRift() {
        // The pocket glyph closes the screen. Walking to (0.5, 2.25) after 20 ticks lands the
        // player in their own pocket.
        ServerPlayer player = withTablet(host, "glyph");
        use(player);
        click(POCKET_GLYPH);
        assertNull(screen());
        host.tick(20);
        goTo(player, 0.5, 2.25);
        assertTrue(RiftPairManager.isInsideOwnPocket(player));
    }

    @Test
    void job23PocketTabListsAVisitorAndKickSendsThemBack() {
        // The visitor logs in first, so the client follows the owner, who logs in last.
        ServerPlayer visitor = host.login("visitor", 0);
        ServerPlayer owner = withTablet(host, "owner");
        use(owner);
        click(POCKET_GLYPH);
        host.tick(25);
        goTo(visitor, 0.5, 2.25);
        goTo(owner, 0.5, 2.25);
        assertEquals(PocketDimensionMod.THE_VOID, visitor.m_9236_().m_46472_());
        host.tick(15);
        use(owner);
        // The pocket owner glyph "P" is drawn once the owner is inside the pocket with a guest
        // present.
        assertTrue(texts().contains("P"));
        click(POCKET_TAB);
        assertEquals(List.of("visitor"), column(ROW_TEXT_X));
        click(row(0));
        click(KICK);
        assertEquals(List.of(), column(ROW_TEXT_X));
        host.tick(15);
        // A kick sends the visitor back to the overworld and pushes them away from the rift.
        assertEquals(Level.f_46428_, visitor.m_9236_().m_46472_());
        assertTrue(visitor.m_20189_() < 1.0, "pushed away from the rift");
        // Walking back onto the same spot keeps the visitor out, since they are barred from that
        // rift pair.
        goTo(visitor, 0.5, 2.25);
        assertEquals(Level.f_46428_, visitor.m_9236_().m_46472_(), "barred from that pair");
    }
}
