/*
 * Checks the pause menu over a running level on one emulated MIDlet, with the tests in name order
 * and each one started on a fresh open of the same level. pausedAndResumed holds the shared
 * checks: the same game object and board before and after, and a clock that stands still while
 * paused and resumes where it stopped. The first test drives those checks through four ways of
 * pausing. The second walks the menu's help, sound toggle, quit confirmation and restart items,
 * and leaves on the main menu.
 */
package arca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 13, the pause menu over a level, on one MIDlet; each test starts in level 1 of world 1 and ends on the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest {

    static Emu emu;

    @BeforeClass
    public static void start() {
        emu = Levels.startToMenu();
    }

    @Before
    public void toLevel() {
        // Going home first lets each test open the level from the same state, even after a failed
        // test.
        Board.home(emu);
        Board.open(emu, 0, 0, false);
    }

    private static long time() {
        // Read as a Number and widened, so the comparisons work whatever numeric type the field
        // holds.
        return ((Number) emu.get("EventLog.timeLeft")).longValue();
    }

    private static String str(int i) {
        return emu.getString("Strings.strings[" + i + "]");
    }

    /** Opens the pause menu some way; it stands over the level with the board and the time held; back resumes. */
    private static void pausedAndResumed(Runnable open, Runnable back) {
        // Game and board are captured before pausing, to compare after the resume.
        Object game = emu.get("GameController.game");
        int[][] board = Board.kinds(emu);
        open.run();
        emu.waitForScreen(22, 3000);
        // After 200 ms of settling, the time must not change over the next 800 ms.
        Emu.sleep(200);
        long t = time();
        Emu.sleep(800);
        assertEquals("time held", t, time());
        back.run();
        emu.waitForScreen(9, 3000);
        assertSame(game, emu.get("GameController.game"));
        assertArrayEquals(board, Board.kinds(emu));
        // After the resume the time must be at most t and within 1000 ms below it: for t = 100000,
        // any value from 99001 to 100000.
        assertTrue("time runs on from where it was", time() <= t && time() > t - 1000);
    }

    @Test
    public void a_softKeyPauseIconAndHidingOpenItAndBackResumes() {
        // Four routes: soft key, the pause icon (back through summaryIcon), hideNotify and
        // pauseApp.
        pausedAndResumed(() -> emu.key(Emu.SOFT_RIGHT), () -> emu.key(Emu.SOFT_RIGHT));
        emu.saveScreenshot("level");
        pausedAndResumed(() -> Levels.tap(emu, emu.get("GameState.pauseIcon")), () -> {
            emu.saveScreenshot("pause-menu");
            Levels.tap(emu, emu.get("GameState.summaryIcon"));
        });
        pausedAndResumed(() -> emu.hideNotify(true), () -> emu.key(Emu.SOFT_RIGHT));
        pausedAndResumed(() -> emu.pauseApp(), () -> emu.key(Emu.SOFT_RIGHT));
    }

    @Test
    public void b_helpSoundRestartAndQuit() {
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(22, 3000);
        // str(133) opens screen 28, whose help panel starts with str(47); the right soft key
        // returns to the menu.
        MenuJobsTest.pick(emu, str(133));
        emu.waitForScreen(28, 3000);
        assertTrue(MenuJobsTest.text(emu.get("GameState.helpPanel")).startsWith(str(47)));
        emu.saveScreenshot("pause-help");
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(22, 3000);

        // The toggle is picked by its current label, twice, so the test passes whichever way sound
        // was set.
        boolean sound = emu.getBool("GameState.soundOn");
        String label = MenuJobsTest.label(emu, 2);
        MenuJobsTest.pick(emu, label);
        emu.waitUntil("sound toggled", () -> emu.getBool("GameState.soundOn") != sound);
        assertTrue(MenuJobsTest.label(emu, 2), !label.equals(MenuJobsTest.label(emu, 2)));
        MenuJobsTest.pick(emu, MenuJobsTest.label(emu, 2));
        emu.waitUntil("sound toggled back", () -> emu.getBool("GameState.soundOn") == sound);

        // str(135) opens screen 25, and its right soft key returns to the pause menu without
        // quitting.
        MenuJobsTest.pick(emu, str(135));
        emu.waitForScreen(25, 3000);
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(22, 3000);

        Object game = emu.get("GameController.game");
        // The time is cut to 5000 ms before restart (str(132)); the level must come back as a new
        // game object with more than 200000 ms.
        emu.set("EventLog.timeLeft", 5000L);
        MenuJobsTest.pick(emu, str(132));
        emu.waitForScreen(9, 20000);
        // Panels shown on the reloaded level are closed before the soft key is used to pause
        // again.
        Levels.closePanels(emu);
        assertNotSame("level reloaded", game, emu.get("GameController.game"));
        assertTrue("time restored", time() > 200000);

        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(22, 3000);
        MenuJobsTest.pick(emu, str(135));
        emu.waitForScreen(25, 3000);
        emu.key(Emu.SOFT_LEFT);
        emu.waitForScreen(5, 3000);
    }
}
