/*
 * Drives one emulated MIDlet through the main menu's jobs, so that all the name-ordered tests
 * share a single running instance. The class setup waits out the opening screens until the main
 * menu shows, and the per-test hook walks back there after any failure. Each test presses keys or
 * taps, then polls game fields by path through Emu until the expected screen or value appears. The
 * static helpers read list labels, steer the list focus, find main menu items by their action
 * code, and read panel text and player state; other test classes reuse them. The exit job sorts
 * last by name, and it ends the MIDlet.
 */
package arca;

import static arca.Levels.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 2-6 and 14 on one MIDlet started with sound on; every test starts and ends on the main menu (exit last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

    /**
     * Set once in toMainMenu and used by every test and helper, so the tests share the MIDlet's
     * state in memory and in its record store.
     */
    static Emu emu;

    @BeforeClass
    public static void toMainMenu() {
        emu = Emu.start();
        // Both waits allow 30 s for loading; the left soft key on screen 3 is what leads on to
        // screen 5.
        emu.waitForScreen(3, 30000);
        emu.key(Emu.SOFT_LEFT);
        emu.waitForScreen(5, 30000);
    }

    /** After a failed test: back (right soft key; Quit from a level) until the main menu shows again. */
    @Before
    public void backToMainMenu() {
        // Six steps at most, so a screen that never leads back cannot hang the suite; if they are
        // not enough the test still runs and fails in its own waits.
        for (int n = 0; n < 6 && emu.screen() != 5; n++) {
            // On screen 22 the back step is the list item str(135), on screen 25 the left soft
            // key, and on any other screen the right soft key.
            if (emu.screen() == 22) {
                pick(emu, str(135));
            } else {
                emu.key(emu.screen() == 25 ? Emu.SOFT_LEFT : Emu.SOFT_RIGHT);
            }
            // Gives the screen time to change before screen() is read again.
            Emu.sleep(400);
        }
    }

    // ------------------------------------------------------------ helpers (also used by BuyTest)

    static String label(Emu emu, int i) {
        // Read from the live list each time, so a label that the game rewrites, such as the sound
        // toggle, shows its new text at once.
        return emu.getString("ListScroller.currentList.items[" + i + "].label");
    }

    /** Moves the list focus with up/down to the item with this label, then presses select. */
    static void pick(Emu emu, String text) {
        // Each round presses one key, so a target more than ten steps away, or not in the list,
        // ends in the AssertionError.
        for (int n = 0; n < 10; n++) {
            // The scroller must be idle and hold a focus; a negative focusIndex means no item is
            // focused yet.
            emu.waitUntil("list settled", () -> !emu.getBool("ListScroller.busy") && emu.getInt("ListScroller.focusIndex") >= 0);
            int focus = emu.getInt("ListScroller.focusIndex");
            if (text.equals(label(emu, focus))) {
                emu.key(Emu.SELECT);
                return;
            }
            // Only the first ten labels are searched. If none matches, target ends at 10, above
            // any focus below 10, so the key is DOWN; with focus 2 and the item at 0 the key is
            // UP, and with the item at 3 it is DOWN.
            int target = 0;
            while (target < 10 && !text.equals(label(emu, target))) {
                target++;
            }
            emu.key(target < focus ? Emu.UP : Emu.DOWN);
        }
        throw new AssertionError("no list item " + text);
    }

    /** The main menu item whose action is (4, code), or null. */
    static Object mainItem(Emu emu, int code) {
        // The action sits in fields named width and height: height must be 4 and width the code,
        // so mainItem(emu, 5) wants width 5 and height 4. The first match is returned.
        Object[] items = (Object[]) emu.get("MenuController.mainMenuItems");
        for (Object it : items) {
            if ((Integer) Emu.field(it, "width") == code && (Integer) Emu.field(it, "height") == 4) {
                return it;
            }
        }
        return null;
    }

    static String text(Object panel) {
        // The first four bytes are skipped and the rest decoded with the default charset; an array
        // shorter than four bytes throws. Carriage returns become spaces, which leaves \n as the
        // only line break in the result.
        byte[] b = (byte[]) Emu.field(panel, "textBytes");
        return new String(b, 4, b.length - 4).replace('\r', ' ');
    }

    /** SoundManager's player i is started (Player.STARTED); read as a field, as many reflective calls fail in the MIDlet's loader. */
    static boolean playing(Emu emu, int i) {
        Object[] players = (Object[]) emu.get("SoundManager.players");
        // A missing array or player counts as not playing instead of throwing.
        return players != null && players[i] != null && (Integer) Emu.field(players[i], "state") == 400;
    }

    static String str(int i) {
        // Expected texts come from the game's own string table by index, not from literals.
        return emu.getString("Strings.strings[" + i + "]");
    }

    // ------------------------------------------------------------ jobs

    @Test
    public void job14PauseOverlayReturnsToTheCoveredScreen() {
        // pauseApp over the main menu shows screen 20 and records the covered screen, 5, in
        // pausedScreenId.
        emu.pauseApp();
        emu.waitForScreen(20, 2000);
        assertEquals(5, emu.getInt("GameState.pausedScreenId"));
        Emu.sleep(300);
        emu.saveScreenshot("pause-overlay");
        // SELECT dismisses the overlay and returns to the covered screen.
        emu.key(Emu.SELECT);
        emu.waitForScreen(5, 2000);

        pick(emu, "Help");
        emu.waitForScreen(14, 2000);
        // The same overlay over the Help screen (14) is raised through hideNotify this time, and a
        // tap anywhere on it must lead back to Help, not to the main menu.
        emu.hideNotify(true);
        emu.waitForScreen(20, 2000);
        emu.tap(120, 160);
        emu.waitForScreen(14, 2000);
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(5, 2000);
    }

    @Test
    public void job15NoBuyItemWithoutBuySetup() {
        // With no buy setup none of the three flags is set, the label keeps string 5, and no main
        // item carries action 5.
        assertFalse(emu.getBool("GameState.buyInMenu") || emu.getBool("GameState.buyEnabled")
                || emu.getBool("GameState.hasBuyUrl"));
        assertEquals(str(5), emu.getString("GameState.buyLabel"));
        assertEquals(null, mainItem(emu, 5));
    }

    @Test
    public void job2PauseMenuSoundItemToggles() {
        // Play leads through screens 6 and 7, each taken with SELECT, to screen 9.
        pick(emu, "Play");
        emu.waitForScreen(6, 2000);
        emu.key(Emu.SELECT);
        emu.waitForScreen(7, 5000);
        emu.key(Emu.SELECT);
        emu.waitForScreen(9, 10000);
        // The right soft key is pressed up to ten times, 300 ms apart, while LevelScreen.active
        // holds; one more press then must open screen 22.
        for (int n = 0; n < 10 && emu.getBool("LevelScreen.active"); n++) {
            emu.key(Emu.SOFT_RIGHT);
            Emu.sleep(300);
        }
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(22, 2000);
        // Item 2 is the sound toggle: picking it by keys turns sound off and relabels it, then a
        // tap on the same item turns it on again, so both inputs are covered.
        pick(emu, "Sound On");
        emu.waitUntil("sound off", () -> !emu.getBool("GameState.soundOn"));
        assertEquals("Sound Off", label(emu, 2));
        tap(emu, emu.get("ListScroller.currentList.items[2]"));
        emu.waitUntil("sound on", () -> emu.getBool("GameState.soundOn"));
        assertEquals("Sound On", label(emu, 2));

        // str(135) leads to screen 25, and its left soft key returns to the main menu.
        pick(emu, str(135));
        emu.waitForScreen(25, 2000);
        emu.key(Emu.SOFT_LEFT);
        emu.waitForScreen(5, 2000);
    }

    @Test
    public void job2SoundToggleInOptionsStartsAndStopsThePlayers() {
        // The MIDlet was started with sound on, and player 5 runs on the main menu.
        assertTrue(emu.getBool("GameState.soundOn"));
        emu.waitUntil("menu music plays", () -> playing(emu, 5));

        pick(emu, "Options");
        emu.waitForScreen(15, 2000);
        // The first options item joins str(8) and str(11) with a space, and picking it switches
        // sound off.
        assertEquals(str(8) + " " + str(11), label(emu, 0));
        pick(emu, str(8) + " " + str(11));
        emu.waitUntil("sound off", () -> !emu.getBool("GameState.soundOn"));
        assertEquals("Sound Off", label(emu, 0));
        emu.waitUntil("menu music stops", () -> !playing(emu, 5));
        // With sound off, playSound must not start player 6.
        emu.call("SoundManager.playSound", 6, 0);
        assertFalse("effect started with sound off", playing(emu, 6));

        tap(emu, emu.get("ListScroller.currentList.items[0]"));
        emu.waitUntil("sound on", () -> emu.getBool("GameState.soundOn"));
        assertEquals("Sound On", label(emu, 0));
        emu.waitUntil("menu music plays again", () -> playing(emu, 5));
        emu.call("SoundManager.playSound", 6, 0);
        assertTrue("effect started with sound on", playing(emu, 6));
        // The running player 6 is kept; after playing 7 and then 6 again, that kept object must
        // have state 0, which the message reads as the replaced player being closed.
        Object first = ((Object[]) emu.get("SoundManager.players"))[6];
        emu.call("SoundManager.playSound", 7, 0);
        emu.call("SoundManager.playSound", 6, 0);
        assertEquals("a replaced player is closed", 0, Emu.field(first, "state"));

        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(5, 2000);
    }

    @Test
    public void job3HelpScrollsAndGoesBack() {
        pick(emu, "Help");
        emu.waitForScreen(14, 2000);
        Object panel = emu.get("GameState.helpPanel");
        String help = text(panel);
        // Passing the text as the message shows the whole help text when the check fails.
        assertTrue(help, help.startsWith(str(47)) && help.contains(str(149)) && help.endsWith(str(151)));
        assertScrolls(panel);
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(5, 2000);

        // Second route to Help: the main item with action 2, and back through helpIcon.
        tap(emu, mainItem(emu, 2));
        emu.waitForScreen(14, 2000);
        tap(emu, emu.get("GameState.helpIcon"));
        emu.waitForScreen(5, 2000);
    }

    private static void assertScrolls(Object panel) {
        // One Down must lift scrollOffset above 0; after two Ups the wait needs exactly 0, so
        // scrolling up stops at the top.
        emu.key(Emu.DOWN);
        emu.waitUntil("scrolled down", () -> (Integer) Emu.field(panel, "scrollOffset") > 0);
        emu.key(Emu.UP);
        emu.key(Emu.UP);
        emu.waitUntil("scrolled back up", () -> (Integer) Emu.field(panel, "scrollOffset") == 0);
    }

    @Test
    public void job4AboutShowsTheJadAndItsTapSequenceUnlocksAll() {
        // The item with action 4 opens screen 13 with the about panel.
        tap(emu, mainItem(emu, 4));
        emu.waitForScreen(13, 2000);
        Object panel = emu.get("GameState.aboutPanel");
        String about = text(panel);
        assertTrue(about, about.startsWith("Arca\nVersion 1.0.0\n") && about.contains("Published by Connect2Media.")
                && !about.contains("<"));
        assertFalse(emu.getBool("GameState.unlockAll"));
        assertFalse((Boolean) emu.call("SaveManager.isUnlocked", 2, 20));
        // Four taps on region 31, with values 1, 2, 1, 1 in that order, must set unlockAll, after
        // which isUnlocked(2, 20) turns true.
        tap(emu, null, 31, 1);
        tap(emu, null, 31, 2);
        tap(emu, null, 31, 1);
        tap(emu, null, 31, 1);
        assertTrue(emu.getBool("GameState.unlockAll"));
        assertTrue((Boolean) emu.call("SaveManager.isUnlocked", 2, 20));
        // Cleared again so the later jobs run without the unlock.
        emu.set("GameState.unlockAll", Boolean.FALSE);
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(5, 2000);

        pick(emu, "About");
        emu.waitForScreen(13, 2000);
        tap(emu, emu.get("GameState.aboutIcon"));
        emu.waitForScreen(5, 2000);
    }

    @Test
    public void job5ResetProgressAsksAndClearsOnYesOnly() {
        // Progress is written straight into SaveManager's arrays and saved, so the reset has
        // something to clear.
        int[] unlocked = (int[]) emu.get("SaveManager.unlocked");
        int[] stars = (int[]) emu.get("SaveManager.stars");
        unlocked[1] = 1;
        stars[0] = 3;
        emu.invoke(emu.get("GameState.saveManager"), "save");

        pick(emu, "Options");
        emu.waitForScreen(15, 2000);
        // str(10) opens confirmation screen 18; its right soft key returns to 15 and must leave
        // the saved progress as it was.
        pick(emu, str(10));
        emu.waitForScreen(18, 2000);
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(15, 2000);
        assertEquals(1, saved(emu, "unlocked")[1]);
        assertEquals(3, saved(emu, "stars")[0]);

        // Options item 1 opens the same confirmation; quitYes must clear it, leaving only the
        // first level unlocked and no stars.
        tap(emu, emu.get("ListScroller.currentList.items[1]"));
        emu.waitForScreen(18, 2000);
        tap(emu, emu.get("GameState.quitYes"));
        emu.waitForScreen(15, 2000);
        assertEquals(0, saved(emu, "unlocked")[1]);
        assertEquals(1, saved(emu, "unlocked")[0]);
        assertEquals(0, saved(emu, "stars")[0]);
        assertTrue((Boolean) emu.call("SaveManager.isUnlocked", 0, 0));
        assertFalse((Boolean) emu.call("SaveManager.isUnlocked", 0, 1));

        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(5, 2000);
    }

    /** The progress as a fresh SaveManager reads it back from the record store. */
    private static int[] saved(Emu emu, String array) {
        // A new SaveManager opens the store again, so the arrays read next reflect what was saved;
        // reflection failures are rethrown unchecked.
        try {
            emu.invoke(emu.cls("SaveManager").getDeclaredConstructor().newInstance(), "open");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return (int[]) emu.get("SaveManager." + array);
    }

    @Test
    public void job6ExitAsksAndEndsOnYes() {
        // The right soft key on the main menu opens exit confirmation 16, and a second right soft
        // key cancels it.
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(16, 2000);
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(5, 2000);
        pick(emu, "Exit");
        emu.waitForScreen(16, 2000);
        tap(emu, emu.get("GameState.resetNo"));
        emu.waitForScreen(5, 2000);
        // Declining with resetNo must keep the MIDlet alive.
        assertFalse(emu.isDestroyed());

        // The item with action 6 opens the same confirmation; its left soft key must destroy the
        // MIDlet within 5 s, having made no platform requests.
        tap(emu, mainItem(emu, 6));
        emu.waitForScreen(16, 2000);
        emu.key(Emu.SOFT_LEFT);
        emu.waitUntil("MIDlet ends", 5000, emu::isDestroyed);
        assertEquals(new ArrayList<String>(), Emu.platformRequests());
    }
}
