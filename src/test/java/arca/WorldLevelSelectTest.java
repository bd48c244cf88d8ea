/*
 * Checks world selection, the paged level grid and the tutorial panels on one shared MIDlet whose
 * save opens only the first world and level. Tests run in name order, and a hook before each one
 * returns to the main menu. Each test drives the emulator with keys, taps and drags. It then reads
 * fields by path strings to check selection, paging and screens. Levels.region(emu, null, 24, i)
 * locates world i's button, and region with a cell object locates a level cell. A null result
 * means nothing tappable is there.
 */
package arca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 7, 8 and 9 on one fresh MIDlet (only world 1, level 1 open); each test starts and ends on the main menu.
 * The ending panel after world 3 (job 9) is in ProgressTest.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldLevelSelectTest {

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

    private static Object menu() {
        // The world list widget; its selection and item layout are read through Emu.field.
        return emu.get("MainCanvas.listMenu");
    }

    private static int textId() {
        // Index of the tutorial text the current panel shows.
        return emu.getInt("LevelScreen.textId");
    }

    @Test
    public void job07WorldSelectOpensOnlyUnlockedWorlds() {
        Levels.play(emu);
        // The save opens one world, so only world index 0 has a tappable region.
        assertEquals(1, emu.call("SaveManager.getUnlockedWorldCount"));
        emu.waitUntil("world 1 tappable", () -> Levels.region(emu, null, 24, 0) != null);
        assertNull("locked worlds are not tappable", Levels.region(emu, null, 24, 1));
        assertNull(Levels.region(emu, null, 24, 2));
        emu.saveScreenshot("job07-worlds");
        // Two DOWN presses leave selectionIndex at 0 because focus does not move onto locked
        // worlds.
        emu.keys(Emu.DOWN, Emu.DOWN);
        assertEquals("keys stay on the open world", 0, Emu.field(menu(), "selectionIndex"));
        int[] y = (int[]) Emu.field(menu(), "itemY");
        // The tap lands at x 120, half an item height below the top of world row 1. Screen 6 must
        // stay up and selectedIndex must stay -1.
        emu.tap(120, y[1] + (Integer) Emu.field(menu(), "itemHeight") / 2);
        Emu.sleep(400);
        assertEquals("a locked world is refused", 6, emu.screen());
        assertEquals(-1, Emu.field(menu(), "selectedIndex"));

        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(5);

        Levels.play(emu);
        Levels.tap(emu, null, 24, 0);
        emu.waitForScreen(7);
        assertEquals(0, emu.getInt("MainCanvas.gameStage.world"));
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(6);
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(5);
    }

    @Test
    public void job08LevelPagesMoveAndOnlyOpenLevelsStart() {
        Levels.toLevels(emu, 0);
        Object[][] cells = (Object[][]) emu.get("MainCanvas.gameStage.cells");
        // The message ties cells[0][0] to open level 1 and cells[1][1] to locked level 2. The
        // other two pairings must have no tappable region.
        emu.waitUntil("level 1 open, level 2 locked", () -> Levels.region(emu, cells[0][0], 0, 0) != null
                && Levels.region(emu, cells[1][1], 0, 0) != null);
        assertNull(Levels.region(emu, cells[0][1], 0, 0));
        assertNull(Levels.region(emu, cells[1][0], 0, 0));
        emu.saveScreenshot("job08-levels");

        // RIGHT selects index 1. Then SELECT and a tap on the locked cell must both leave the
        // level page (7) up.
        emu.key(Emu.RIGHT);
        assertEquals(1, Levels.selected(emu));
        emu.key(Emu.SELECT);
        Levels.tap(emu, cells[1][1]);
        Emu.sleep(400);
        assertEquals("a locked level does not start", 7, emu.screen());
        // From index 1, LEFT gives 0 and DOWN gives 3, so DOWN moves three levels on. UP then
        // returns to 0.
        emu.keys(Emu.LEFT, Emu.DOWN);
        assertEquals(3, Levels.selected(emu));
        emu.key(Emu.UP);
        assertEquals(0, Levels.selected(emu));
        // One page is the screen width scaled by 1024. Level index 12 lies on the second page, so
        // targetX becomes exactly one page, and moving back to 0 resets it.
        int page = Emu.WIDTH << 10;
        Levels.moveTo(emu, 12);
        assertEquals("level 13 is on page 2", page, emu.getInt("MainCanvas.gameStage.targetX"));
        Levels.moveTo(emu, 0);
        assertEquals(0, emu.getInt("MainCanvas.gameStage.targetX"));
        emu.waitUntil("page 1 shown", () -> emu.getInt("MainCanvas.gameStage.scrollX") == 0);

        // A drag from x 220 to 20 at y 160, in 8 steps, scrolls one page. The reverse drag returns
        // to page 1 without leaving screen 7.
        emu.drag(220, 160, 20, 160, 8);
        emu.waitUntil("dragged to page 2", () -> emu.getInt("MainCanvas.gameStage.scrollX") == page);
        Emu.sleep(200);
        emu.saveScreenshot("job08-page2");
        emu.drag(20, 160, 220, 160, 8);
        emu.waitUntil("dragged back to page 1", () -> emu.getInt("MainCanvas.gameStage.scrollX") == 0);
        assertEquals(7, emu.screen());

        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(6);
        emu.key(Emu.SELECT);
        emu.waitForScreen(7);
        Object[][] cells2 = (Object[][]) emu.get("MainCanvas.gameStage.cells");
        // The history length before the tap marks where the new entries start. The sublist from
        // before - 1 includes the level page (7) that was already there.
        int before = emu.screenHistory().size();
        Levels.tap(emu, cells2[0][0]);
        emu.waitForScreen(9);
        emu.waitUntil("9 sampled", () -> emu.screenHistory().lastIndexOf(9) >= before);
        List<Integer> seen = emu.screenHistory();
        assertEquals("loads (8), then plays (9)", java.util.Arrays.asList(7, 8, 9), seen.subList(before - 1, seen.size()));
        Levels.assertLevel(emu, 0, 0);
        // Tutorial panels are closed before the level is quit.
        Levels.closePanels(emu);
        Levels.quitLevel(emu);
    }

    @Test
    public void job09TutorialPanelsThenPlay() {
        Levels.startLevel(emu, 0, 0);
        // Level 1 opens on its first tutorial panel, text 65. SELECT, a tap and the right soft key
        // each advance one panel.
        assertTrue(Levels.panel(emu));
        assertEquals(65, textId());
        Emu.sleep(600);
        emu.saveScreenshot("job09-panel1");
        emu.key(Emu.SELECT);
        emu.waitUntil("panel 2", () -> textId() == 66);
        emu.tap(120, 160);
        emu.waitUntil("panel 3", () -> textId() == 67);
        emu.key(Emu.SOFT_RIGHT);
        emu.waitUntil("panel 4", () -> textId() == 68);
        // no layout draws the back or skip button: their actions are fired while the pause overlay holds the panel
        emu.pauseApp();
        emu.waitForScreen(20);
        // While paused on screen 20, handleAction(30, 0) fires back here, and handleAction(30, 2)
        // fires skip further down. SELECT then leaves the overlay for play (9).
        emu.call("MenuController.handleAction", 30, 0);
        emu.key(Emu.SELECT);
        emu.waitForScreen(9);
        assertEquals("back", 67, textId());
        emu.keys(Emu.SELECT, Emu.SELECT, Emu.SELECT);
        emu.waitUntil("last panel", () -> textId() == 71);
        assertTrue(Levels.panel(emu));
        emu.key(Emu.SELECT);
        emu.waitUntil("play starts", () -> !Levels.panel(emu));
        // timeLeft is read once after the panels close. Waiting for a smaller value shows that the
        // bar is running.
        long full = ((Number) emu.get("EventLog.timeLeft")).longValue();
        emu.waitUntil("time bar runs", () -> ((Number) emu.get("EventLog.timeLeft")).longValue() < full);
        Levels.quitLevel(emu);

        // A second start of the same level shows panel 65 again. Skip clears every panel while the
        // game object stays in place.
        Levels.startLevel(emu, 0, 0);
        assertEquals(65, textId());
        emu.pauseApp();
        emu.waitForScreen(20);
        emu.call("MenuController.handleAction", 30, 2);
        emu.key(Emu.SELECT);
        emu.waitForScreen(9);
        assertFalse("skip", Levels.panel(emu));
        assertNotNull(emu.get("GameController.game"));
        Levels.quitLevel(emu);
    }
}
