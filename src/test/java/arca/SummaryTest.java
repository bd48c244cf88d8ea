/*
 * Runs three level-summary checks on one MIDlet held in a static field: a won round, the buttons
 * on won rounds, and a lost round. Levels helpers start levels, end rounds and tap sprites. Before
 * each test the hook returns to the main menu, so each test begins there. The tests run in name
 * order on the same emulator, so every test sees whatever state the earlier ones left.
 */
package arca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 11, the level summary, on one fresh MIDlet; each test starts and ends on the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SummaryTest {

    /**
     * Set once in start and shared by every test.
     */
    static Emu emu;

    @BeforeClass
    public static void start() {
        emu = Levels.startToMenu();
    }

    @Before
    public void home() {
        Levels.home(emu);
    }

    /** Summary button 0 Retry, 1 Menu, 2 Continue. */
    private static Object button(int i) {
        // The sprite object is passed to Levels.region, which the tests treat as null while that
        // button is not drawn.
        return emu.get("GameImages.buttonSprites[" + i + "]");
    }

    private static void assertLevel(int world, int level) {
        Levels.assertLevel(emu, world, level);
    }

    @Test
    public void job11aWinShowsScoreTimeBarStarsAndContinueOnTheRightSoftKey() {
        Levels.startLevel(emu, 0, 0);
        Levels.closePanels(emu);
        emu.waitUntil("game running", () -> emu.get("GameController.game") != null);
        // the pause menu opened and closed: its list is the current list (the summary must not act on it)
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(22);
        // Waiting until the list stops scrolling and holds a focus makes it the live current list
        // before the second right soft key closes it.
        emu.waitUntil("pause list settled", () -> !emu.getBool("ListScroller.busy") && emu.getInt("ListScroller.focusIndex") >= 0);
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(9);
        // the level's own goal (a score) is met with 100 s left on the time bar
        int goal = emu.getInt("GameController.game.board.progress.threshold");
        emu.set("EventLog.timeLeft", 100000L);
        emu.set("EventLog.score", goal);
        emu.waitForScreen(26, 20000);
        assertTrue("won", emu.getBool("GameController.round.levelComplete"));
        assertEquals("score", goal, emu.getInt("GameController.round.score"));
        long left = ((Number) emu.get("GameController.round.timeLeft")).longValue();
        // The bar keeps running between setting timeLeft and the win, so a drop of up to 5000 ms
        // below 100000 is accepted.
        assertTrue("time bar " + left, left > 95000 && left <= 100000);
        // Stars are counted only after stage 3, named "time bar filled", so a bar still filling
        // cannot give a low count.
        emu.waitUntil("time bar filled", () -> emu.getInt("GameController.round.stage") == 3);
        Emu.sleep(300);
        // 100 s left clears the 90 s mark named in the message, giving 2 lit stars.
        assertEquals("stars for 90 s or more left", 2, Levels.starsLit(emu));
        emu.waitUntil("Retry, Menu and Continue drawn", () -> Levels.region(emu, button(0), 0, 0) != null
                && Levels.region(emu, button(1), 0, 0) != null && Levels.region(emu, button(2), 0, 0) != null);
        emu.saveScreenshot("job11-win");
        // SELECT, DOWN, SELECT must leave the summary on screen 26, so these keys cannot reach the
        // pause list closed earlier.
        emu.keys(Emu.SELECT, Emu.DOWN, Emu.SELECT);
        Emu.sleep(300);
        assertEquals("select and the arrows are not the summary's keys", 26, emu.screen());

        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(7);
        Emu.sleep(300);
        assertEquals("Continue shows the next level's page", 7, emu.screen());
        // Continue after world 0, level 0 opens the level page of world 0 with level index 1
        // selected.
        assertEquals(0, emu.getInt("MainCanvas.gameStage.world"));
        assertEquals(1, Levels.selected(emu));
        // Two right soft keys back out, first to world select (6), then to the main menu (5).
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(6);
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(5);
    }

    @Test
    public void job11bWinButtonsRetryContinueAndMenu() {
        Levels.startLevel(emu, 0, 1);
        // Each endRound(true, 120000) wins the round. Retry (button 0) replays the same level,
        // Continue (2) opens the level page with the next level selected, and Menu (1) returns to
        // screen 5.
        Levels.endRound(emu, true, 120000);
        Levels.tap(emu, button(0));
        emu.waitForScreen(9);
        assertLevel(0, 1);
        Levels.endRound(emu, true, 120000);
        Levels.tap(emu, button(2));
        emu.waitForScreen(7);
        assertEquals(2, Levels.selected(emu));
        // SELECT starts the selected level, checked below as world 0, level 2.
        emu.key(Emu.SELECT);
        emu.waitForScreen(9);
        assertLevel(0, 2);
        Levels.endRound(emu, true, 120000);
        Levels.tap(emu, button(1));
        emu.waitForScreen(5);
    }

    @Test
    public void job11cLossShowsTextRetryAndMenu() {
        Levels.startLevel(emu, 0, 1);
        // A loss with no time left; strings[131] holds the text the loss shows.
        Levels.endRound(emu, false, 0);
        assertFalse("lost", emu.getBool("GameController.round.levelComplete"));
        assertEquals("Out of time!", emu.getString("Strings.strings[131]"));
        emu.waitUntil("Retry and Menu drawn", () -> Levels.region(emu, button(0), 0, 0) != null
                && Levels.region(emu, button(1), 0, 0) != null);
        // After a loss, only Retry and Menu are drawn.
        assertNull("no Continue", Levels.region(emu, button(2), 0, 0));
        Emu.sleep(800);
        emu.saveScreenshot("job11-loss");

        // On the loss summary the right soft key retries: the level loads (8) and plays again (9).
        // Further down, the left soft key leads to the main menu.
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(8);
        emu.waitForScreen(9);
        assertLevel(0, 1);
        Levels.endRound(emu, false, 0);
        Levels.tap(emu, button(0));
        emu.waitForScreen(9);
        assertLevel(0, 1);
        Levels.endRound(emu, false, 0);
        emu.key(Emu.SOFT_LEFT);
        emu.waitForScreen(5);
    }
}
