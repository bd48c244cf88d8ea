package arca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

/** The running level's board (GameController.game): reading and writing gem kinds, swaps by tap, drag and keys. */
final class Board {

    static final int N = 8;

    private Board() {
    }

    /** Refills in the order 1,2,3,4,1,.. (GameBoard.random), so a designed board's refill makes no new lines. */
    static final class Cycle extends Random {
        /**
         * bound is ignored, so callers must ask for a bound of at least 4.
         */
        private int next;

        @Override
        public int nextInt(int bound) {
            return next++ % 4;
        }
    }

    /** Menu to a level of a world, panels closed, intro over, the board still; refills in a cycle if asked. */
    static void open(Emu emu, int world, int level, boolean cycle) {
        // A fresh Random before the level starts, so a Cycle left by an earlier test does not
        // build the starting board.
        emu.set("GameBoard.random", new Random());
        Levels.startLevel(emu, world, level);
        Levels.closePanels(emu);
        emu.waitUntil("intro over", () -> emu.get("GameController.game") != null && phase(emu) == 1);
        if (cycle) {
            // Set only after the intro, so the starting board stays random and only refills cycle.
            emu.set("GameBoard.random", new Cycle());
        }
        settle(emu);
    }

    /** Back on the main menu from a level, its pause menu or its summary. */
    static void home(Emu emu) {
        if (emu.screen() == 26) {
            Emu.sleep(500);
            emu.key(Emu.SOFT_LEFT);
            emu.waitForScreen(5);
        } else if (emu.screen() == 9 || emu.screen() == 22) {
            if (emu.screen() == 22) {
                emu.key(Emu.SOFT_RIGHT);
                emu.waitForScreen(9);
            }
            Levels.quitLevel(emu);
        }
        Levels.home(emu);
    }

    static int phase(Emu emu) {
        return emu.getInt("GameController.game.phase");
    }

    static boolean settled(Emu emu) {
        // Any screen other than 9 counts as settled, so waits also end when the level leaves play.
        return emu.screen() != 9 || phase(emu) == 1 && !emu.getBool("GameController.game.swapPending")
                && !emu.getBool("GameController.game.over");
    }

    /** Waits until the board is still (no swap, fall or shuffle running) or the round is over. */
    static void settle(Emu emu) {
        // Checked twice, 150 ms apart: idle() can start a new fall on its next update, so one IDLE
        // reading may not last.
        for (int i = 0; i < 2; i++) {
            Emu.sleep(150);
            emu.waitUntil("board settled", () -> settled(emu));
        }
    }

    static Object[][] tiles(Emu emu) {
        return (Object[][]) emu.get("GameController.game.board.tiles");
    }

    static int kind(Object piece) {
        return (Integer) Emu.field(piece, "kind");
    }

    /** kinds[x][y] */
    static int[][] kinds(Emu emu) {
        Object[][] t = tiles(emu);
        int[][] k = new int[N][N];
        for (int x = 0; x < N; x++) {
            for (int y = 0; y < N; y++) {
                k[x][y] = kind(t[x][y]);
            }
        }
        return k;
    }

    static void write(Object target, String name, Object value) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Puts these kinds on the still board (webs and cages taken off). */
    static void set(Emu emu, int[][] k) {
        assertEquals("designed board has no line", 0, longestRun(k));
        Object[][] t = tiles(emu);
        for (int x = 0; x < N; x++) {
            for (int y = 0; y < N; y++) {
                write(t[x][y], "kind", k[x][y]);
                // flags 0 takes off webs and cages.
                write(t[x][y], "flags", 0);
            }
        }
    }

    /** A board without lines and without gems of kind k: the four other kinds on diagonals. */
    static int[][] without(int k) {
        int[] others = new int[4];
        for (int i = 1, j = 0; i <= 5; i++) {
            if (i != k) {
                others[j++] = i;
            }
        }
        int[][] b = new int[N][N];
        for (int x = 0; x < N; x++) {
            for (int y = 0; y < N; y++) {
                // Horizontal neighbours differ by 1 and vertical ones by 2 (mod 4), so no two
                // adjacent gems match. Row 0 reads a b c d a b c d, row 1 reads c d a b c d a b.
                b[x][y] = others[(x + 2 * y) % 4];
            }
        }
        return b;
    }

    /**
     * A board where swapping (gap, y) with (gap, y+1) makes a row of n gems of kind k in row y, columns
     * 0..n-1 (gap is the column left open in the row, filled by the swap from below); y is at most 4.
     */
    static int[][] row(int k, int n, int y, int gap) {
        int[][] b = without(k);
        for (int x = 0; x < n; x++) {
            // The gap column gets k one row lower, so the vertical swap completes the row.
            b[x][x == gap ? y + 1 : y] = k;
        }
        // y is at most 4 because spare() uses rows 6 and 7 and the gap uses row y + 1.
        return line(spare(b, k), n, gap, y, gap, y + 1);
    }

    /** b with two moves of kind k left in the bottom corners, so the board never needs a shuffle. */
    static int[][] spare(int[][] b, int k) {
        // Swapping (2,6) with (2,7) lines up row 7, columns 0..2; swapping (7,6) with (7,7) lines
        // up columns 5..7.
        return put(b, k, 0, 7, 1, 7, 2, 6, 5, 7, 6, 7, 7, 6);
    }

    /** b with kind k put on the cells (x,y pairs). */
    static int[][] put(int[][] b, int k, int... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            b[xy[i]][xy[i + 1]] = k;
        }
        return b;
    }

    /** Checks the design: swapping (x1,y1) and (x2,y2) on b makes a line of n. */
    static int[][] line(int[][] b, int n, int x1, int y1, int x2, int y2) {
        assertEquals("designed line", n, longestRun(swapped(b, x1, y1, x2, y2)));
        return b;
    }

    static int[][] swapped(int[][] k, int x1, int y1, int x2, int y2) {
        int[][] c = new int[N][];
        for (int x = 0; x < N; x++) {
            c[x] = k[x].clone();
        }
        int t = c[x1][y1];
        c[x1][y1] = c[x2][y2];
        c[x2][y2] = t;
        return c;
    }

    /** The longest line of three or more gems (kinds 1..5), or 0. */
    static int longestRun(int[][] k) {
        // Every start cell is scanned, so runs are counted from inside longer ones too; only kinds
        // 1..5 count.
        int best = 0;
        for (int x = 0; x < N; x++) {
            for (int y = 0; y < N; y++) {
                int h = 1;
                int v = 1;
                while (x + h < N && same(k[x][y], k[x + h][y])) {
                    h++;
                }
                while (y + v < N && same(k[x][y], k[x][y + v])) {
                    v++;
                }
                best = Math.max(best, Math.max(h >= 3 ? h : 0, v >= 3 ? v : 0));
            }
        }
        return best;
    }

    private static boolean same(int a, int b) {
        return a == b && a >= 1 && a <= 5;
    }

    /** A swap {x1,y1,x2,y2} of two free gems that makes a line, or null. */
    static int[] findMove(Emu emu) {
        int[][] k = kinds(emu);
        Object[][] t = tiles(emu);
        // Searched bottom-up, so the first move found is as low as possible.
        for (int y = N - 1; y >= 0; y--) {
            for (int x = 0; x < N; x++) {
                int[][] d = {{1, 0}, {0, 1}};
                for (int[] s : d) {
                    int x2 = x + s[0];
                    int y2 = y + s[1];
                    if (x2 < N && y2 < N && free(k, t, x, y) && free(k, t, x2, y2)
                            && longestRun(swapped(k, x, y, x2, y2)) >= 3) {
                        return new int[] {x, y, x2, y2};
                    }
                }
            }
        }
        return null;
    }

    private static boolean free(int[][] k, Object[][] t, int x, int y) {
        // Free means a kind of 1..5 with bit 4 of flags clear.
        return k[x][y] >= 1 && k[x][y] <= 5 && ((Integer) Emu.field(t[x][y], "flags") & 4) == 0;
    }

    // ------------------------------------------------------------ input

    static int px(Emu emu, int x) {
        // Centre of cell x in pixels.
        return emu.getInt("GameController.game.background.originX") + emu.getInt("Background.emptyWidth") * x
                + emu.getInt("Background.emptyWidth") / 2;
    }

    static int py(Emu emu, int y) {
        return emu.getInt("GameController.game.background.originY") + emu.getInt("Background.emptyHeight") * y
                + emu.getInt("Background.emptyHeight") / 2;
    }

    /** Taps the first gem, then its neighbour. */
    static void tapSwap(Emu emu, int x1, int y1, int x2, int y2) {
        emu.tap(px(emu, x1), py(emu, y1));
        // Waits for the selection so the second tap is not taken before the first one is handled.
        emu.waitUntil("gem selected", () -> emu.getBool("GameController.game.selected"));
        emu.tap(px(emu, x2), py(emu, y2));
    }

    /** Drags from the first gem toward the second. */
    static void dragSwap(Emu emu, int x1, int y1, int x2, int y2) {
        emu.drag(px(emu, x1), py(emu, y1), px(emu, x2), py(emu, y2), 4);
    }

    /** Moves the keypad cursor to the first gem and selects it, then to the second and selects it. */
    static void keySwap(Emu emu, int x1, int y1, int x2, int y2) {
        cursorTo(emu, x1, y1);
        emu.key(Emu.SELECT);
        emu.waitUntil("gem selected", () -> emu.getBool("GameController.game.selected"));
        cursorTo(emu, x2, y2);
        emu.key(Emu.SELECT);
    }

    private static void cursorTo(Emu emu, int x, int y) {
        // Horizontal first, then vertical; at most 20 presses, and the test fails if the cursor
        // does not arrive.
        for (int n = 0; n < 20; n++) {
            int cx = emu.getInt("GameController.game.cursorX");
            int cy = emu.getInt("GameController.game.cursorY");
            if (cx == x && cy == y) {
                return;
            }
            emu.key(cx < x ? Emu.RIGHT : cx > x ? Emu.LEFT : cy < y ? Emu.DOWN : Emu.UP);
        }
        assertTrue("cursor at " + x + "," + y, false);
    }
}
