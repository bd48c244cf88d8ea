/*
 * Plays level 1 of world 1 on one emulated MIDlet as a player would, returning home before each
 * test. The win test asks Board for a scoring swap, makes it by tap, drag or keys in turn, waits
 * for the score to rise and the board to settle, and repeats until the game is over. The loss test
 * checks that the clock counts down in real time, then cuts the time left and expects the round to
 * end lost.
 */
package arca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 10 as a player plays it: level 1 of world 1 won by swaps picked from the board, and lost by the time. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    static Emu emu;

    @BeforeClass
    public static void start() {
        emu = Levels.startToMenu();
    }

    @Before
    public void home() {
        Board.home(emu);
    }

    @Test
    public void a_levelWonBySwapsByTapDragAndKeys() {
        Board.open(emu, 0, 0, false);
        // The score goal is read before playing, for the final check.
        int goal = emu.getInt("GameController.game.board.progress.threshold");
        emu.saveScreenshot("play-start");
        // Ends after 80 swaps, when the screen leaves 9, or when the game reports over.
        for (int n = 0; n < 80 && emu.screen() == 9 && !emu.getBool("GameController.game.over"); n++) {
            int[] m = Board.findMove(emu);
            assertNotNull("a move on the board", m);
            int score = emu.getInt("EventLog.score");
            // n % 3 rotates the input: swaps 0, 3, 6 are tapped, swaps 1, 4, 7 dragged and swaps
            // 2, 5, 8 made with keys.
            if (n % 3 == 0) {
                Board.tapSwap(emu, m[0], m[1], m[2], m[3]);
            } else if (n % 3 == 1) {
                Board.dragSwap(emu, m[0], m[1], m[2], m[3]);
            } else {
                Board.keySwap(emu, m[0], m[1], m[2], m[3]);
            }
            // The score is taken before the swap, so a swap that does not score times out here.
            emu.waitUntil("swap scored", () -> emu.getInt("EventLog.score") > score);
            if (n == 1) {
                emu.saveScreenshot("play-falling");
            }
            // The board is settled before the next findMove, so no move is read from falling gems.
            Board.settle(emu);
        }
        assertTrue("score goal met", emu.getInt("EventLog.score") >= goal);
        emu.waitForScreen(26, 10000);
        // Game.mode 1 marks the win, 0 the loss below.
        assertEquals("won", 1, emu.getInt("Game.mode"));
        emu.saveScreenshot("play-won");
    }

    @Test
    public void b_levelLostWhenTheTimeRunsOut() {
        Board.open(emu, 0, 0, false);
        long t = ((Number) emu.get("EventLog.timeLeft")).longValue();
        Emu.sleep(1000);
        long t2 = ((Number) emu.get("EventLog.timeLeft")).longValue();
        // Over one second the time must drop by more than 500 and less than 2000 ms: for t =
        // 120000, t2 must lie between 118001 and 119499.
        assertTrue("time counts down: " + t + " then " + t2, t2 < t - 500 && t2 > t - 2000);
        // With 1500 ms left the round must end within the 5 s wait, and the time must stop at 0,
        // not below.
        emu.set("EventLog.timeLeft", 1500L);
        emu.waitUntil("round over", 5000, () -> emu.getBool("GameController.game.over"));
        assertEquals(0L, ((Number) emu.get("EventLog.timeLeft")).longValue());
        emu.waitForScreen(26, 5000);
        assertEquals("lost", 0, emu.getInt("Game.mode"));
        assertFalse(emu.getBool("GameController.round.levelComplete"));
    }
}
