/*
 * Checks the tablet screen's client-side rules and the server's refusals. Most tests write the
 * client list straight into VoidDaggerClientState, which lets sorting, search, selection and
 * scroll be checked without any server round trip. The tests on refusals instead send payloads
 * through VoidDaggerNetworking and read the action-bar messages and the stored locations. Each
 * test starts its own host: open() uses the GUI config text, and the last test uses none.
 */
package com.cyrabex.pocketdimension;

import static com.cyrabex.pocketdimension.Rifts.use;
import static com.cyrabex.pocketdimension.Rifts.withTablet;
import static com.cyrabex.pocketdimension.Tablet.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyrabex.pocketdimension.client.VoidDaggerClientState;
import com.cyrabex.pocketdimension.network.VoidDaggerNetworking;
import com.cyrabex.pocketdimension.network.VoidDaggerNetworking.LocationEntry;
import com.cyrabex.pocketdimension.server.PocketManager;
import com.cyrabex.pocketdimension.server.RiftLocationManager;
import com.cyrabex.pocketdimension.server.SavedRiftLocation;
import com.cyrabex.pocketdimension.server.Pocket;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The tablet screen's rules (list order, search, selection, scroll, scaling, modal keys, dimension names) and the server's refusals. */
class TabletScreenRulesTest extends HostTest {

    /** Starts with the GUI on and opens alice's tablet screen. */
    private ServerPlayer open() {
        // The host is started here rather than in a @BeforeEach, so that a test can choose a
        // different config, as the last test does.
        host = TestHost.start(dir, GUI_ON);
        ServerPlayer alice = withTablet(host, "alice");
        use(alice);
        return alice;
    }

    private static LocationEntry entry(String name, String dimension, boolean favorite) {
        // The id comes from the name bytes, so the same name always yields the same UUID. That
        // lets separate setLocations calls refer to one entry, which the selection test relies on.
        return new LocationEntry(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name, dimension, favorite, 0L, false);
    }

    private static void list(String... names) {
        // Replaces the client list with non-favorite overworld entries in the order given; the
        // server's saved locations are left untouched.
        VoidDaggerClientState.setLocations(java.util.Arrays.stream(names).map(name -> entry(name, "minecraft:overworld", false)).toList());
    }

    private static List<String> names(ServerPlayer player) {
        return RiftLocationManager.allFor(player).stream().map(SavedRiftLocation::name).toList();
    }

    @Test
    void favoriteComesFirstThenNamesIgnoringCaseAndSearchIsTrimmedAndCaseBlind() {
        open();
        // The input order is beta, Delta, gamma (starred), Alpha. The favorite comes first with a
        // "* " prefix, then the names in case-blind order: Alpha, beta, Delta, where a
        // case-sensitive sort would put Delta before beta.
        VoidDaggerClientState.setLocations(List.of(entry("beta", "minecraft:overworld", false), entry("Delta", "minecraft:overworld", false),
                entry("gamma", "minecraft:overworld", true), entry("Alpha", "minecraft:overworld", false)));
        assertEquals(List.of("* gamma", "Alpha", "beta", "Delta"), rows());
        click(SEARCH);
        // " TA " is trimmed to "ta", which matches beta and Delta but none of the other names.
        type(" TA ");
        assertEquals(List.of("beta", "Delta"), rows());
        // The search stays applied on the favorites tab, and the one favorite, gamma, doesn't
        // match it.
        click(FAVORITES_TAB);
        assertTrue(texts().contains("No saved locations"));
    }

    @Test
    void selectionFollowsTheIdAndIsDroppedOnceTheListOrSearchHidesIt() {
        open();
        list("Birch", "Cedar");
        // With nothing selected, the favorite click is not consumed, while the open click still
        // is.
        assertFalse(click(FAVORITE), "no selection: favorite falls through");
        assertTrue(click(OPEN), "no selection: open still consumes the click");
        click(row(1));
        // Row 1 was Cedar. Ash is inserted and Cedar starred, which moves Cedar to the top, yet
        // the details panel still shows Cedar because the selection follows the id.
        VoidDaggerClientState.setLocations(List.of(entry("Ash", "minecraft:overworld", false), entry("Birch", "minecraft:overworld", false),
                entry("Cedar", "minecraft:overworld", true)));
        assertEquals(List.of("Cedar", "Dimension", "Overworld", "Favorite", "Yes"), column(DETAILS_X).subList(0, 5));
        // A single frame drawn while Cedar is absent clears the selection, so listing Cedar again
        // doesn't restore it.
        list("Ash", "Birch");
        texts(); // one frame, which checks the selection against the list
        list("Ash", "Birch", "Cedar");
        assertTrue(texts().contains("Select a location"));

        click(row(0));
        click(SEARCH);
        // "z" hides every row. The frame drawn next drops the selection, and clearing the search
        // brings the rows back with nothing selected.
        type("z");
        texts();
        press(BACKSPACE);
        assertEquals(List.of("Ash", "Birch", "Cedar"), rows());
        assertTrue(texts().contains("Select a location"));
    }

    @Test
    void scrollStaysBetweenTheTopAndTheLastRowAndTypingReturnsToTheTop() {
        open();
        list("A", "B", "C", "D", "E", "F", "G");
        // A scroll over the save glyph lies outside the list box and is not consumed.
        assertFalse(scroll(SAVE, -5), "outside the list box");
        // For seven entries in six rows, -50 clamps at offset 1 and +50 clamps back to the top.
        assertTrue(scroll(row(2), -50));
        assertEquals(List.of("B", "C", "D", "E", "F", "G"), rows());
        scroll(row(2), 50);
        assertEquals(List.of("A", "B", "C", "D", "E", "F"), rows());
        scroll(row(2), -50);
        click(SEARCH);
        // A blank search still matches every row, but the typing itself resets the scroll to the
        // top.
        type(" ");
        assertEquals(List.of("A", "B", "C", "D", "E", "F"), rows());
        scroll(row(2), -50);
        // Shrinking the list to five entries, which fit on screen, shows all of them from the top
        // even though the list had been scrolled down.
        list("A", "B", "C", "D", "E");
        assertEquals(List.of("A", "B", "C", "D", "E"), rows());
    }

    @Test
    void clicksAndHoverLandWhereTheScaledScreenDraws() {
        open();
        list("A", "B", "C", "D", "E", "F");
        // Only one-letter row texts are kept, which skips the "Overworld" lines. Clicking one
        // pixel inside each drawn name must select that very name, so the hit areas match where
        // the scaled screen draws.
        for (GuiGraphics.Text text : draw(SAVE).texts.stream().filter(t -> t.x() == ROW_TEXT_X && t.text().length() == 1).toList()) {
            click(new int[] {text.x() + 1, text.y() + 1});
            assertEquals(text.text(), column(DETAILS_X).get(0));
        }
        // Setting pocket guests on the client, even an empty list, makes the "P" glyph drawn, and
        // its drawn position is then used for both hover and click.
        VoidDaggerClientState.setPocketGuests(true, List.of());
        GuiGraphics.Text p = draw(SAVE).texts.stream().filter(t -> t.text().equals("P")).findFirst().orElseThrow();
        int[] onP = {p.x() + 1, p.y() + 1};
        assertEquals("Pocket Owner Controls - view and remove visitors", draw(onP).tooltip);
        click(onP);
        assertTrue(texts().contains("Pocket Visitors"));
    }

    @Test
    void nameModalCapsAtThirtyTwoEditsWithBackspaceAndDeleteAndNeedsNonBlankText() {
        ServerPlayer alice = open();
        click(SAVE);
        // Backspace removes the last typed character, leaving "ab".
        type("abc");
        assertTrue(press(BACKSPACE));
        assertTrue(texts().contains("ab"));
        assertTrue(press(DELETE_KEY));
        type("   ");
        press(ENTER);
        assertTrue(texts().contains("Location Name"), "a blank name keeps the modal open");
        // The expected name traces the cap: the three blanks count toward 32, so only 29 of the 40
        // x's are kept, and trimming the blanks leaves 29 characters.
        type("x".repeat(40));
        press(ENTER);
        assertEquals(List.of("x".repeat(29)), names(alice), "the 32-character cap counts the blanks, which are then trimmed");
    }

    @Test
    void modalTakesEveryKeyAndClickAndEscapeClosesItBeforeTheScreen() {
        ServerPlayer alice = open();
        save("Home");
        click(row(0));
        click(RENAME);
        // The field at window x 270 starts out holding the current name.
        assertEquals(List.of("Home"), column(270), "the name field starts with the current name");
        // Any key is consumed while the modal is open, and so is a click outside it.
        assertTrue(press(69));
        assertTrue(click(FAVORITES_TAB));
        // After that click, typed characters are no longer taken by the field. The modal stays
        // open, and the search field still shows its placeholder.
        assertFalse(screen().m_5534_('x', 0), "the click outside the field dropped its focus");
        assertTrue(texts().contains("Rename Location"));
        assertTrue(texts().contains("Search..."));
        // Escape closes only the modal and leaves the screen open.
        assertTrue(press(ESCAPE));
        assertFalse(texts().contains("Rename Location"));
        assertNotNull(screen());
        click(DELETE);
        assertFalse(screen().m_5534_('x', 0), "the delete modal has no text field");
        press(ESCAPE);
        // The first Escape closes the delete modal and the second closes the screen. The location
        // survives because the delete was never confirmed.
        press(ESCAPE);
        assertNull(screen());
        assertEquals(List.of("Home"), names(alice));
    }

    @Test
    void dimensionsAreNamedFromTheirIds() {
        open();
        // Expected names: the mod's own void id maps to "The Void". The path "deep_dark/big cAVE"
        // splits on underscores, slashes and spaces, with each word's first letter capitalized and
        // the rest left as typed. "mod:_/_" has no words, so the raw id is shown.
        VoidDaggerClientState.setLocations(List.of(entry("a", "pocket_dimension:the_void", false),
                entry("b", "mod:deep_dark/big cAVE", false), entry("c", "mod:_/_", false)));
        assertEquals(List.of("a", "The Void", "b", "Deep Dark Big CAVE", "c", "mod:_/_"), column(ROW_TEXT_X));
    }

    @Test
    void serverRefusesBadNamesDuplicatesNoTabletAndOtherPlayersPockets() {
        ServerPlayer alice = open();
        // The client follows alice here, so these payloads act for her. A blank name is refused as
        // out of the 1-32 range.
        VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.SaveLocationPayload("  "));
        assertEquals(List.of("Location name must be 1-32 characters."), alice.actionBar);
        save("Home");
        save("Farm");
        alice.actionBar.clear();
        // " Home " is trimmed before the duplicate check. Renaming Farm to its own name is refused
        // as well, so the two messages are the ones asserted below.
        VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.SaveLocationPayload(" Home "));
        UUID farm = RiftLocationManager.allFor(alice).stream().filter(l -> l.name().equals("Farm")).findFirst().orElseThrow().id();
        VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.RenameLocationPayload(farm, "Home"));
        VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.RenameLocationPayload(farm, "Farm"));
        assertEquals(List.of("You already saved a location with that name.", "You already saved a location with that name."), alice.actionBar);

        Pocket pocket = PocketManager.getOrCreate(alice);
        // The client now follows bob. He stands at the centre of alice's pocket, where saving is
        // refused.
        ServerPlayer bob = withTablet(host, "bob");
        bob.m_8999_(PocketManager.voidLevel(host.server), pocket.centerX() + 0.5, 65.0, pocket.centerZ() + 0.5, 0.0F, 0.0F);
        VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.SaveLocationPayload("Stolen"));
        // The tablet is removed by replacing the stack at index f_35977_ with ItemStack.f_41583_,
        // after which a save is refused for lack of a tablet.
        bob.m_150109_().f_35974_.set(bob.m_150109_().f_35977_, ItemStack.f_41583_);
        VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.SaveLocationPayload("Nothing"));
        assertEquals(List.of("You cannot save another player's Pocket.", "You need a Rift Tablet."), bob.actionBar);
        assertEquals(List.of(), names(bob));
        // The stored order isn't part of the check, so alice's names are sorted first.
        assertEquals(List.of("Farm", "Home"), names(alice).stream().sorted().toList());
    }

    @Test
    void serverRefusesAnotherOwnersIdOnEveryAction() {
        ServerPlayer alice = open();
        save("Home");
        UUID home = RiftLocationManager.allFor(alice).get(0).id();
        ServerPlayer bob = withTablet(host, "bob");
        // Four payloads carry alice's id from bob. They give three identical messages, and her
        // location keeps its name and its unstarred state.
        VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.RenameLocationPayload(home, "Mine"));
        VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.ToggleFavoritePayload(home));
        VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.OpenLocationRiftPayload(home));
        VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.DeleteLocationPayload(home));
        assertEquals(List.of("That location no longer exists.", "That location no longer exists.", "That location no longer exists."), bob.actionBar);
        SavedRiftLocation kept = RiftLocationManager.allFor(alice).get(0);
        assertEquals("Home", kept.name());
        assertFalse(kept.favorite());
    }

    @Test
    void serverIgnoresTabletPayloadsSilentlyWhenTheGuiIsOff() {
        // A null config leaves the points GUI off, and a save payload is then dropped with no
        // location stored and no message.
        host = TestHost.start(dir, null);
        ServerPlayer alice = withTablet(host, "alice");
        VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.SaveLocationPayload("Home"));
        assertEquals(List.of(), names(alice));
        assertEquals(List.of(), alice.actionBar);
    }
}
