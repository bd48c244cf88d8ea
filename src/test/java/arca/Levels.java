package arca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/** Steps shared by the world/level/summary/progress tests: menus to a level, a round's end, the save record. */
final class Levels {

    private Levels() {
    }

    /** A fresh MIDlet (no record stores) on the main menu, sound answered with no. */
    static Emu startToMenu() {
        Emu emu = Emu.start();
        toMenuAfterStart(emu);
        return emu;
    }

    static void toMenuAfterStart(Emu emu) {
        // Waits longer than TIMEOUT for the first screens after a start.
        emu.waitForScreen(3, 30000);
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(5, 30000);
    }

    /** Main menu: moves the focus to Play (item 0) and selects it; waits for the world select. */
    static void play(Emu emu) {
        emu.waitForScreen(5);
        // At most 8 UP presses. Each press waits for the list to stop scrolling and hold a focus
        // before focusIndex is read. After 8, whatever item is focused gets selected.
        for (int n = 0; n < 8; n++) {
            emu.waitUntil("menu list settled", () -> !emu.getBool("ListScroller.busy") && emu.getInt("ListScroller.focusIndex") >= 0);
            if (emu.getInt("ListScroller.focusIndex") == 0) {
                break;
            }
            emu.key(Emu.UP);
        }
        emu.key(Emu.SELECT);
        emu.waitForScreen(6);
    }

    /** Main menu to the level pages of a world, by keys. */
    static void toLevels(Emu emu, int world) {
        play(emu);
        // The world index is the number of DOWN presses from the focus the world select opens
        // with.
        for (int i = 0; i < world; i++) {
            emu.key(Emu.DOWN);
        }
        emu.key(Emu.SELECT);
        emu.waitForScreen(7);
    }

    static int selected(Emu emu) {
        return emu.getInt("MainCanvas.gameStage.selected");
    }

    /** Level select: moves to the level with the arrow keys (no select). */
    static void moveTo(Emu emu, int level) {
        for (int n = 0; n < 40 && selected(emu) != level; n++) {
            int s = selected(emu);
            // DOWN when the target is 3 or more ahead, RIGHT when it is 1 or 2 ahead, UP when it
            // is 3 or more behind, otherwise LEFT. From 0 to 4 the first key is DOWN. The loop is
            // capped at 40 keys, then the assertion decides.
            emu.key(level - s >= 3 ? Emu.DOWN : level > s ? Emu.RIGHT : s - level >= 3 ? Emu.UP : Emu.LEFT);
        }
        assertTrue("carousel on level " + level, selected(emu) == level);
    }

    /** Main menu to a level of a world, started (its tutorial panels, if any, still up). */
    static void startLevel(Emu emu, int world, int level) {
        toLevels(emu, world);
        moveTo(emu, level);
        emu.key(Emu.SELECT);
        emu.waitForScreen(9);
    }

    /** LevelScreen.isActive(), read as its field (repeated reflective calls fail in the MIDlet's class loader). */
    static boolean panel(Emu emu) {
        return emu.getBool("LevelScreen.active");
    }

    /** The world and level MenuScreen loads and starts (its getChapter() and getMode()). */
    static void assertLevel(Emu emu, int world, int level) {
        assertEquals("world", world, emu.getInt("MainCanvas.listMenu.chapter"));
        assertEquals("level", level, emu.getInt("MainCanvas.listMenu.level"));
    }

    /** Closes the tutorial panels with select; the round's intro then runs. */
    static void closePanels(Emu emu) {
        emu.waitForScreen(9);
        // At most 10 presses, 150 ms apart; the wait below then covers a last panel still closing.
        for (int n = 0; n < 10 && panel(emu); n++) {
            emu.key(Emu.SELECT);
            Emu.sleep(150);
        }
        emu.waitUntil("panels closed", () -> !panel(emu));
    }

    /**
     * Ends the round through the game's own state while its intro runs: a win (Game's mode 1 and over) with
     * timeLeft ms on the time bar, or (won false, timeLeft unused) a loss by the time bar running out. MainCanvas's round-end code then
     * unlocks and saves as after a played round; waits for the summary.
     */
    static void endRound(Emu emu, boolean won, long timeLeft) {
        closePanels(emu);
        // The game object must exist before its fields are written.
        emu.waitUntil("game running", () -> emu.get("GameController.game") != null);
        if (won) {
            // A long, boxed as Long, so the field must be long. The time and mode are written
            // before over, so both are in place when over turns true.
            emu.set("EventLog.timeLeft", timeLeft);
            emu.set("Game.mode", 1);
            emu.set("GameController.game.over", true);
        } else {
            // One millisecond left, so the time bar runs out.
            emu.set("EventLog.timeLeft", 1L);
        }
        emu.waitForScreen(26, 20000);
    }

    static int[] ints(Emu emu, String path) {
        return (int[]) emu.get(path);
    }

    static int starsLit(Emu emu) {
        boolean[] lit = (boolean[]) emu.get("GameController.round.buttonPressed");
        int n = 0;
        for (boolean b : lit) {
            n += b ? 1 : 0;
        }
        return n;
    }

    /** The drawn hit region {x, y, w, h} of an item (or of the plain region id/code when item is null), or null. */
    static int[] region(Emu emu, Object item, int id, int code) {
        Object v = emu.get("HitRegions.regions");
        if (v == null) {
            return null;
        }
        // The Vector is copied before the loop, so iteration never touches the live list.
        for (Object h : new ArrayList<Object>((Vector<?>) v)) {
            // The item is compared by identity. A plain region also needs no item, matching id and
            // code.
            if (item != null ? Emu.field(h, "item") == item
                    : Emu.field(h, "item") == null && (Integer) Emu.field(h, "id") == id && (Integer) Emu.field(h, "code") == code) {
                return new int[] {(Integer) Emu.field(h, "x"), (Integer) Emu.field(h, "y"),
                        (Integer) Emu.field(h, "width"), (Integer) Emu.field(h, "height")};
            }
        }
        return null;
    }

    /** The stars drawn on a level's cell: pixels of the stars strip's colour around the cell, per 12x12 star. */
    static int starsDrawn(Emu emu, Object cell) {
        int[] r = region(emu, cell, 0, 0);
        java.awt.image.BufferedImage img = emu.screenshot();
        int n = 0;
        // Scans from 24 px above the region to its bottom and 12 px past each side, clipped to the
        // screen. The alpha byte is masked off before comparing.
        for (int y = Math.max(0, r[1] - 24); y < Math.min(Emu.HEIGHT, r[1] + r[3]); y++) {
            for (int x = Math.max(0, r[0] - 12); x < Math.min(Emu.WIDTH, r[0] + r[2] + 12); x++) {
                n += (img.getRGB(x, y) & 0xFFFFFF) == 0xFFD640 ? 1 : 0;
            }
        }
        // One 12x12 star is 144 pixels. For example, 300 matching pixels count as 2 stars.
        return n / 144;
    }

    /** Taps the middle of an item's drawn region (or of the plain region id/code) once it is drawn and still. */
    static void tap(Emu emu, Object item, int id, int code) {
        int[] r = new int[4];
        // The region is read twice, 60 ms apart, and counts as still only if x and y agree. r is
        // filled from inside the lambda because the lambda cannot assign a local variable.
        emu.waitUntil("region drawn and still", () -> {
            int[] a = region(emu, item, id, code);
            Emu.sleep(60);
            int[] b = region(emu, item, id, code);
            if (a == null || b == null || a[0] != b[0] || a[1] != b[1]) {
                return false;
            }
            System.arraycopy(a, 0, r, 0, 4);
            return true;
        });
        emu.tap(r[0] + r[2] / 2, r[1] + r[3] / 2);
    }

    static void tap(Emu emu, Object item) {
        // id and code are unused when item is not null.
        tap(emu, item, -1, -1);
    }

    /** In a level: the pause menu (right soft key), Quit, yes; waits for the main menu. */
    static void quitLevel(Emu emu) {
        emu.key(Emu.SOFT_RIGHT);
        emu.waitForScreen(22);
        // Same bounded walk as in play(), down to item 3, Quit.
        for (int n = 0; n < 8; n++) {
            emu.waitUntil("pause list settled", () -> !emu.getBool("ListScroller.busy") && emu.getInt("ListScroller.focusIndex") >= 0);
            if (emu.getInt("ListScroller.focusIndex") == 3) {
                break;
            }
            emu.key(Emu.DOWN);
        }
        emu.key(Emu.SELECT);
        emu.waitForScreen(25);
        emu.key(Emu.SOFT_LEFT);
        emu.waitForScreen(5);
    }

    /** Back on the main menu for the next test: restarts the MIDlet (record stores kept) if a test left it elsewhere. */
    static void home(Emu emu) {
        // Restarts only when the last test left the main menu; record stores survive the restart.
        if (emu.screen() != 5) {
            emu.restart();
            toMenuAfterStart(emu);
        }
    }

    /** The text of record 1 of the record store "arca2", or null when there is none. */
    static String record() throws Exception {
        String[] names = RecordStore.listRecordStores();
        // listRecordStores returns null when there are no stores at all.
        if (names == null || !java.util.Arrays.asList(names).contains("arca2")) {
            return null;
        }
        // false so that reading never creates the store.
        RecordStore rs = RecordStore.openRecordStore("arca2", false);
        try {
            return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readUTF();
        } finally {
            rs.closeRecordStore();
        }
    }

    /** Writes record 1 of "arca2" as SaveManager writes it (writeUTF of the text). */
    static void writeRecord(String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(text);
        byte[] b = bytes.toByteArray();
        RecordStore rs = RecordStore.openRecordStore("arca2", true);
        try {
            // In an empty store addRecord creates record 1; otherwise record 1 is overwritten.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(b, 0, b.length);
            } else {
                rs.setRecord(1, b, 0, b.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }

    /** The record text for these arrays: "129|u0|..|u62|s0|..|s62|h0|h1|h2|" (the count of values, then the values). */
    static String recordOf(int[] unlocked, int[] stars, int[] header) {
        // The first value is the count. For example, {1}, {3}, {0,0,0} gives "5|1|3|0|0|0|".
        StringBuilder sb = new StringBuilder().append(unlocked.length + stars.length + header.length).append('|');
        for (int[] a : new int[][] {unlocked, stars, header}) {
            for (int v : a) {
                sb.append(v).append('|');
            }
        }
        return sb.toString();
    }
}
