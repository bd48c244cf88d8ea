/*
 * Tests saved progress on one emulated MIDlet, with the tests in name order and each starting from
 * home. Progress is three arrays, 63 unlocked flags, 63 star counts and a 3-value header, where
 * level l of world w sits at index 21 * w + l. saved() builds the expected record text from the
 * arrays in memory with Levels.recordOf, and the tests compare it with the text in the record
 * store after each change. Order matters: the first test needs an empty store, the restart test
 * expects what the star and world tests left, and the last two write the store themselves before a
 * restart.
 */
package arca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 12, progress: unlocking, stars, the save in record store "arca2"; one MIDlet, tests in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest {

    static Emu emu;

    @BeforeClass
    public static void start() {
        emu = Levels.startToMenu();
    }

    @Before
    public void home() {
        Levels.home(emu);
    }

    private static int[] unlocked() {
        // Tests write into the returned arrays, such as unlocked()[6] = 1, to open a level before
        // starting it.
        return Levels.ints(emu, "SaveManager.unlocked");
    }

    private static int[] stars() {
        return Levels.ints(emu, "SaveManager.stars");
    }

    private static int[] header() {
        return Levels.ints(emu, "SaveManager.header");
    }

    private static String saved() {
        return Levels.recordOf(unlocked(), stars(), header());
    }

    @Test
    public void job12aNoRecordGivesTheStartingProgressAndWritesIt() throws Exception {
        // A fresh start opens only index 0, gives no stars and header {1, 0, 0}, and has already
        // written that record.
        int[] open = new int[63];
        open[0] = 1;
        assertArrayEquals("only world 1 level 1 open", open, unlocked());
        assertArrayEquals("no stars", new int[63], stars());
        assertArrayEquals(new int[] {1, 0, 0}, header());
        assertEquals(Levels.recordOf(open, new int[63], new int[] {1, 0, 0}), Levels.record());
    }

    @Test
    public void job12bStarsByTimeLeftAtEachThreshold() throws Exception {
        // Index 6 is the seventh level of world 1.
        unlocked()[6] = 1;
        Levels.startLevel(emu, 0, 6);
        assertFalse("level 7 has no tutorial panel", Levels.panel(emu));
        // Each pair straddles a threshold by 1 ms: below 60000 ms gives 0 stars, 60000 gives 1,
        // 90000 gives 2 and 150000 gives 3.
        long[] left = {59999, 60000, 89999, 90000, 149999, 150000};
        int[] expected = {0, 1, 1, 2, 2, 3};
        for (int i = 0; i < left.length; i++) {
            if (i > 0) {
                // After the first round, Retry replays the same level.
                Levels.tap(emu, emu.get("GameImages.buttonSprites[0]")); // Retry
                emu.waitForScreen(9);
            }
            Levels.endRound(emu, true, left[i]);
            assertEquals(left[i] + " ms left", expected[i], stars()[6]);
            // The record is rewritten after every round.
            assertEquals("saved", saved(), Levels.record());
        }
        assertEquals("level 8 opened", 1, unlocked()[7]);
        // The header's last value becomes 7 after these wins.
        assertArrayEquals(new int[] {1, 0, 7}, header());
        emu.key(Emu.SOFT_LEFT);
        emu.waitForScreen(5);
    }

    @Test
    public void job12cWinningTheLastLevelOfAWorldOpensTheNextWorldThenTheEnding() throws Exception {
        // Index 20 is the last level of world 1; 100000 ms left lies between 90000 and 150000, so
        // it earns 2 stars.
        unlocked()[20] = 1;
        Levels.startLevel(emu, 0, 20);
        Levels.endRound(emu, true, 100000);
        assertEquals("world 2 opened", 1, unlocked()[21]);
        assertEquals(2, stars()[20]);
        assertArrayEquals(new int[] {1, 1, 0}, header());
        assertEquals(saved(), Levels.record());
        emu.key(Emu.SOFT_RIGHT); // Continue
        emu.waitForScreen(7);
        // Continue leads to screen 7 on world index 1, with the first item selected.
        assertEquals("world 2's pages", 1, emu.getInt("MainCanvas.gameStage.world"));
        assertEquals(0, Levels.selected(emu));
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(6);
        // World 2's region must become tappable, while index 2 stays null.
        emu.waitUntil("world 2 tappable", () -> Levels.region(emu, null, 24, 1) != null);
        assertNull(Levels.region(emu, null, 24, 2));
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(5);

        // Opens index 62, the last level of world 3, plus index 42 so that world is reachable.
        unlocked()[42] = 1;
        unlocked()[62] = 1;
        Levels.startLevel(emu, 2, 20);
        Levels.endRound(emu, true, 150000);
        assertEquals(3, stars()[62]);
        // From index 42 on only the two entries set here are 1, so the sum is 2.
        assertEquals("nothing opened after the last level", 2, Arrays.stream(unlocked()).skip(42).sum());
        emu.key(Emu.SOFT_RIGHT); // Continue
        emu.waitForScreen(29);
        // The ending shows on screen 29 as a panel with text 122.
        emu.waitUntil("ending panel", () -> Levels.panel(emu) && emu.getInt("LevelScreen.textId") == 122);
        Emu.sleep(600);
        emu.saveScreenshot("job09-ending");
        emu.key(Emu.SELECT);
        emu.waitForScreen(5);
    }

    @Test
    public void job12dProgressIsTheSameAfterARestartAndShowsOnThePages() throws Exception {
        // Cloned before the restart, so the later comparison uses the values from before.
        int[] u = unlocked().clone();
        int[] s = stars().clone();
        String record = Levels.record();
        emu.restart();
        Levels.toMenuAfterStart(emu);
        assertArrayEquals(u, unlocked());
        assertArrayEquals(s, stars());
        assertEquals(record, Levels.record());

        Levels.toLevels(emu, 0);
        Object[][] cells = (Object[][]) emu.get("MainCanvas.gameStage.cells");
        // Levels 1, 7 and 8 and cell [1][1] must have tap regions before the stars are counted.
        emu.waitUntil("levels 1, 7, 8 open, 2 locked", () -> Levels.region(emu, cells[0][0], 0, 0) != null
                && Levels.region(emu, cells[6][0], 0, 0) != null && Levels.region(emu, cells[7][0], 0, 0) != null
                && Levels.region(emu, cells[1][1], 0, 0) != null);
        Emu.sleep(300);
        // Level 7 kept the 3 stars from the stars test; level 8 has none.
        assertEquals("level 7's stars shown", 3, Levels.starsDrawn(emu, cells[6][0]));
        assertEquals(0, Levels.starsDrawn(emu, cells[7][0]));
        emu.saveScreenshot("job12-pages");
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(6);
        // Three worlds are open after the world test; Down twice and SELECT pick world index 2.
        emu.waitUntil("three worlds open", () -> Levels.region(emu, null, 24, 2) != null);
        emu.keys(Emu.DOWN, Emu.DOWN, Emu.SELECT);
        emu.waitForScreen(7);
        assertEquals(2, emu.getInt("MainCanvas.gameStage.world"));
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(6);
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(5);
    }

    @Test
    public void job12eASavedRecordIsReadBackAtStart() throws Exception {
        // Levels 1 to 3 of world 1 and the first level of world 2 open, with stars 3 and 1; the
        // record must read back unchanged after the restart.
        int[] u = new int[63];
        int[] s = new int[63];
        u[0] = u[1] = u[2] = u[21] = 1;
        s[0] = 3;
        s[1] = 1;
        String text = Levels.recordOf(u, s, new int[] {0, 1, 0});
        Levels.writeRecord(text);
        emu.restart();
        Levels.toMenuAfterStart(emu);
        assertArrayEquals(u, unlocked());
        assertArrayEquals(s, stars());
        assertArrayEquals(new int[] {0, 1, 0}, header());
        assertEquals(text, Levels.record());
    }

    @Test
    public void job12fAnUnreadableRecordGivesTheStartingProgress() throws Exception {
        // The same four bytes are added twice and record 1 deleted, leaving record 2 only; the
        // restart must then fall back to the starting progress and write it.
        RecordStore.deleteRecordStore("arca2");
        RecordStore rs = RecordStore.openRecordStore("arca2", true);
        byte[] b = {0, 2, '1', '|'};
        rs.addRecord(b, 0, b.length);
        rs.addRecord(b, 0, b.length);
        rs.deleteRecord(1);
        rs.closeRecordStore();
        emu.restart();
        Levels.toMenuAfterStart(emu);
        int[] open = new int[63];
        open[0] = 1;
        assertArrayEquals(open, unlocked());
        assertArrayEquals(new int[63], stars());
        assertEquals(Levels.recordOf(open, new int[63], new int[] {1, 0, 0}), Levels.record());
    }
}
