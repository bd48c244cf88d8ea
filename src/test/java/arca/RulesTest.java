/*
 * Checks the match rules on levels the game sets up, with the test running one MIDlet started with
 * the cheat property and returning home before each test. A test opens a level, puts a designed
 * board in place with Board.set, makes real swaps, and checks scores, falling gems by object
 * identity, blocker lives, web and cage flags, power-up slots and treasure goals. copy keeps each
 * column's gem objects, so assertSame can tell a gem that fell from a new one. The last test
 * builds game objects directly through make to check the cosine table, particles and sprite reset.
 */
package arca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 10's rules on levels the game sets up (one MIDlet, every level open by the JAD's cheat): the test puts
 * a designed board on the still board, refills come in a fixed cycle, and the player's swaps are real input.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RulesTest {

    static Emu emu;

    @BeforeClass
    public static void start() {
        emu = Emu.start("cheat", "true");
        Levels.toMenuAfterStart(emu);
    }

    @Before
    public void home() {
        Board.home(emu);
    }

    private static int score() {
        return emu.getInt("EventLog.score");
    }

    private static Object[][] copy(Object[][] t) {
        // Each column array is copied but not the gems in it, so identity checks compare old and
        // new positions of the same objects.
        Object[][] c = new Object[t.length][];
        for (int x = 0; x < t.length; x++) {
            c[x] = t[x].clone();
        }
        return c;
    }

    private static void won() {
        emu.waitForScreen(26, 10000);
        assertEquals("won", 1, emu.getInt("Game.mode"));
    }

    @Test
    public void a_swapsAreMadeOnlyForLinesThatScoreFallAndRefill() {
        Board.open(emu, 0, 0, true);
        // refused: no line; the gems go back
        int[][] b = Board.row(4, 3, 3, 1);
        Board.set(emu, b);
        assertEquals(0, Board.longestRun(Board.swapped(b, 5, 0, 6, 0)));
        int before = score();
        Board.dragSwap(emu, 5, 0, 6, 0);
        // Once the phase leaves 1 and the board settles, board and score must be unchanged.
        emu.waitUntil("swap tried", () -> Board.phase(emu) != 1);
        Board.settle(emu);
        assertArrayEquals(b, Board.kinds(emu));
        assertEquals(before, score());

        // lines of 3, 4 and 5 by tap-tap, keys and drag: 60, 80, 100 points; the gems above fall one row
        for (int n = 3; n <= 5; n++) {
            // The swap is in column gap between rows 3 and 4: column 1 for the line of 3, column 2
            // for 4 and 5.
            int gap = n == 3 ? 1 : 2;
            Board.set(emu, Board.row(4, n, 3, gap));
            Object[][] was = copy(Board.tiles(emu));
            int points = score();
            if (n == 3) {
                Board.tapSwap(emu, gap, 3, gap, 4);
            } else if (n == 4) {
                Board.keySwap(emu, gap, 3, gap, 4);
            } else {
                Board.dragSwap(emu, gap, 3, gap, 4);
            }
            emu.waitUntil("line removed", () -> score() != points);
            Board.settle(emu);
            // 20 points per gem: lines of 3, 4 and 5 add 60, 80 and 100.
            assertEquals("points for " + n, points + 20 * n, score());
            Object[][] now = Board.tiles(emu);
            for (int x = 0; x < Board.N; x++) {
                for (int y = 0; y < Board.N; y++) {
                    int k = Board.kind(now[x][y]);
                    assertTrue("gem at " + x + "," + y + ": " + k, k >= 1 && k <= 5);
                    // In the first n columns rows 1 to 3 must hold the gems from one row above;
                    // columns from n on must be unchanged.
                    if (x < n && y >= 1 && y <= 3) {
                        assertSame("fell " + x + "," + y, was[x][y - 1], now[x][y]);
                    } else if (x >= n) {
                        assertSame("stayed " + x + "," + y, was[x][y], now[x][y]);
                    }
                }
                if (x < n) {
                    // Row 0 of each cleared column must hold a gem that was not in that column
                    // before.
                    assertFalse("new gem on top of " + x, java.util.Arrays.asList(was[x]).contains(now[x][0]));
                }
            }
        }
    }

    @Test
    public void b_blockersLoseALifePerMatchAndClearingThemAllWins() {
        Board.open(emu, 0, 3, true);
        // The lives array is live: only cell (1,3) is given 2 lives, every other cell 0.
        int[][] lives = (int[][]) emu.get("GameController.game.board.blockerLives");
        for (int x = 0; x < Board.N; x++) {
            for (int y = 0; y < Board.N; y++) {
                lives[x][y] = x == 1 && y == 3 ? 2 : 0;
            }
        }
        Board.set(emu, Board.row(2, 3, 3, 1));
        Board.tapSwap(emu, 1, 3, 1, 4);
        // One match takes one life, 2 to 1, and the level keeps running.
        emu.waitUntil("blocker hit", () -> lives[1][3] == 1);
        Board.settle(emu);
        assertEquals(9, emu.screen());
        assertFalse(emu.getBool("GameController.game.over"));

        // The second match takes the last life, so no blocker remains and the level is won.
        Board.set(emu, Board.row(5, 3, 3, 0));
        Board.keySwap(emu, 0, 3, 0, 4);
        won();
        assertEquals(0, lives[1][3]);
    }

    @Test
    public void c_spidersWebAndBalloonsCageGemsAndAMatchFreesThemForTheGoal() {
        Board.open(emu, 0, 9, true);
        // The timers are set so a web (flag 2) and a cage (flag 4) appear within 30 s, then set
        // far negative so no more come.
        emu.set("GameController.game.spiderTimer", 11000);
        emu.set("GameController.game.balloonTimer", 6000);
        emu.waitUntil("a web and a cage", 30000, () -> flagged(2) && flagged(4));
        emu.set("GameController.game.spiderTimer", -1000000000);
        emu.set("GameController.game.balloonTimer", -1000000000);
        Object bg = emu.get("GameController.game.background");
        emu.waitUntil("spiders and balloon gone", () -> (Boolean) emu.invoke(bg, "noSpiders") && (Boolean) emu.invoke(bg, "noBalloon"));
        Board.settle(emu);

        // The count is set to 3 so that freeing the two gems brings it to 5, and the level is won.
        emu.set("GameController.game.board.progress.count", 3);
        Board.set(emu, Board.row(3, 3, 3, 1));
        Object board = emu.get("GameController.game.board");
        // A web is put on (0,3) and a cage on (2,3), both in the line the swap makes.
        emu.invoke(board, "addTileFlag", 0, 3, 2);
        emu.invoke(board, "addTileFlag", 2, 3, 4);
        Object[][] t = Board.tiles(emu);
        Object web = t[0][3];
        Object cage = t[2][3];
        Board.dragSwap(emu, 1, 3, 1, 4);
        emu.waitUntil("freed", () -> emu.getInt("GameController.game.board.progress.count") == 5);
        for (Object p : new Object[] {web, cage}) {
            // Each freed gem keeps kind 3 and loses every flag.
            assertEquals("freed gem stays", 3, Board.kind(p));
            assertEquals("no web or cage", 0, Emu.field(p, "flags"));
        }
        won();
    }

    private static boolean flagged(int flag) {
        // True as soon as any gem has this flag bit set.
        for (Object[] col : Board.tiles(emu)) {
            for (Object p : col) {
                if (((Integer) Emu.field(p, "flags") & flag) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void d_linesChargeThePowerUpItWakesAndTheRedBombClears3x3() {
        Board.open(emu, 0, 7, true);
        // Live slot arrays, read again after each move.
        int[] counters = (int[]) emu.get("Slots.counters");
        int[] states = (int[]) emu.get("Slots.states");
        assertEquals("red is slot 1", 3, ((int[]) emu.get("Slots.values"))[1]);
        Board.set(emu, Board.row(4, 5, 3, 2));
        Board.keySwap(emu, 2, 3, 2, 4);
        Board.settle(emu);
        // After the line of 5, slot 1's counter is 530 and its state 0; a second line must wake
        // it, to state 2.
        assertEquals(530, counters[1]);
        assertEquals(0, states[1]);
        Board.set(emu, Board.row(4, 5, 2, 2));
        Board.tapSwap(emu, 2, 2, 2, 3);
        emu.waitUntil("red awake", () -> states[1] == 2);
        Board.settle(emu);

        Board.set(emu, Board.spare(Board.without(4), 4));
        Object[][] was = copy(Board.tiles(emu));
        // With nextInt returning min(3, bound - 1), the bomb lands on (3,3); the normal random
        // comes back once it lands.
        emu.set("MathTables.random", new Random() {
            @Override
            public int nextInt(int bound) {
                return Math.min(3, bound - 1); // the bomb's cell: (3,3), whose 3x3 and refill make no new line
            }
        });
        Levels.tap(emu, null, 27, 1);
        // bombCol is at least 0 while the bomb flies and negative after it lands.
        emu.waitUntil("bomb thrown", () -> emu.getInt("GameController.game.background.bombCol") >= 0);
        int col = emu.getInt("GameController.game.background.bombCol");
        int row = emu.getInt("GameController.game.background.bombRow");
        emu.waitUntil("bomb landed", () -> emu.getInt("GameController.game.background.bombCol") < 0);
        emu.set("MathTables.random", new Random());
        Board.settle(emu);
        // An identity set of the gems now on the board: each gem within one cell of (col,row) must
        // be gone and every other one kept, so a bomb at (3,3) removes the nine gems with x and y
        // from 2 to 4.
        Map<Object, Boolean> now = new IdentityHashMap<Object, Boolean>();
        for (Object[] c : Board.tiles(emu)) {
            for (Object p : c) {
                now.put(p, true);
            }
        }
        for (int x = 0; x < Board.N; x++) {
            for (int y = 0; y < Board.N; y++) {
                boolean hit = Math.abs(x - col) <= 1 && Math.abs(y - row) <= 1;
                assertEquals("bomb at " + col + "," + row + ", gem " + x + "," + y, !hit, now.containsKey(was[x][y]));
            }
        }
        assertFalse(((boolean[]) emu.get("Slots.done"))[3]);
    }

    @Test
    public void e_treasuresBroughtToTheBottomWin() {
        Board.open(emu, 1, 6, true);
        // Waits until nextIndex reaches 3 before the board is replaced.
        emu.waitUntil("treasures put in", () -> emu.getInt("GameController.game.board.progress.nextIndex") == 3);
        Board.settle(emu);
        int[][] b = Board.put(Board.without(2), 2, 0, 7, 1, 7, 3, 7);
        // Kinds 118 to 120 go into row 6 of columns 0 to 2, so the line made at row 7 brings them
        // to the bottom and progress reaches 3.
        b[0][6] = 118;
        b[1][6] = 119;
        b[2][6] = 120;
        Board.set(emu, Board.line(b, 3, 2, 7, 3, 7));
        Board.tapSwap(emu, 2, 7, 3, 7);
        won();
        assertEquals(3, emu.getInt("GameController.game.board.progress.progress"));
    }

    @Test
    public void f_theGuidedTreasureFollowsItsMarkersToAWin() {
        Board.open(emu, 2, 20, true);
        ((Vector<?>) emu.get("GameController.game.board.progress.pendingEvents")).removeAllElements();
        int[][] b = Board.put(Board.without(1), 1, 3, 5, 3, 6, 4, 7);
        // Kind 127 sits at (3,7), the first cell of the swap; cellData[1] must move on to 4 and
        // then 5.
        b[3][7] = 127;
        Board.set(emu, Board.line(b, 3, 3, 7, 4, 7));
        emu.waitUntil("marker moves on", () -> emu.getInt("GameController.game.board.progress.cellData[1]") == 4);
        Board.dragSwap(emu, 3, 7, 4, 7);
        emu.waitUntil("marker moves on", () -> emu.getInt("GameController.game.board.progress.cellData[1]") == 5);
        Board.settle(emu);
        b = Board.put(Board.without(1), 1, 4, 5, 4, 6, 5, 7);
        b[4][7] = 127;
        Board.set(emu, Board.line(b, 3, 4, 7, 5, 7));
        Board.keySwap(emu, 4, 7, 5, 7);
        won();
    }

    @Test
    public void g_cosineBurstsThatRiseAndSpritesResetToTheirFirstKeyframe() throws Exception {
        // The table is scaled by 1024: cos 0 is 1024 and cos 180 is -1024.
        assertEquals(1024, emu.call("MathTables.cos", 0));
        assertEquals(-1024, emu.call("MathTables.cos", 180));
        Object frame = make("FrameImage", Image.createImage(16, 16));
        Object drops = make("ParticleSystem", 5, frame);
        emu.invoke(drops, "emit", 100, 100, 2048, 300, 360, 15, 40, 0, 2048);
        // Five values per particle; each particle's fifth value, index i * 5 + 4, must be
        // negative.
        int[] d = (int[]) Emu.field(drops, "particleData");
        for (int i = 0; i < 5; i++) {
            assertTrue("drop " + i + " rises first: " + d[i * 5 + 4], d[i * 5 + 4] < 0);
        }

        Object anim = make("SpriteAnimation", frame, new int[] {0, 100}, true, false);
        Object sprite = make("AnimatedSprite2", anim, 0, 0, new int[] {0, 5, 6, 100, 50, 60}, 3, 200);
        emu.invoke(sprite, "update", 150);
        // After 150 ms the sprite is at x 50; reset(true) puts it back on the first keyframe's x 5
        // and y 6.
        assertEquals(50, emu.invoke(sprite, "getX"));
        emu.invoke(sprite, "reset", true);
        assertEquals("x of the first keyframe", 5, emu.invoke(sprite, "getX"));
        assertEquals("y of the first keyframe", 6, emu.invoke(sprite, "getY"));
    }

    /** A new object of a game class, by the constructor that takes these arguments. */
    private static Object make(String name, Object... args) throws Exception {
        // Tries every constructor with the same number of parameters; a mismatch of types throws
        // IllegalArgumentException and moves on, while any other failure propagates.
        for (Constructor<?> c : emu.cls(name).getDeclaredConstructors()) {
            if (c.getParameterCount() == args.length) {
                try {
                    c.setAccessible(true);
                    return c.newInstance(args);
                } catch (IllegalArgumentException otherTypes) {
                    // try the next constructor
                }
            }
        }
        throw new IllegalArgumentException("no constructor of " + name);
    }
}
