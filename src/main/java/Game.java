/*
 * Runs one level as a phase machine over a board, a background and the shared EventLog counters.
 * begin builds the parts in dependency order and quietly clears any lines in the starting fill
 * before the intro. Each update advances the background, hazards and the countdown, then steps the
 * current phase. The swap, shuffle and fall phases wait for tile motion to stop and then call
 * resolve, which cascades lines until the board is still or reshuffles it. Taps, drags and keys
 * never move gems themselves: they only select a gem or queue one swap, which idle carries out
 * once the board has settled.
 */
import javax.microedition.lcdui.Graphics;

// Game model: runs one level (intro, swaps, cascades, spiders, balloons, power-ups, goals and time).
public final class Game {
    /**
     * Values of phase. INTRO waits for the background's intro. IDLE is the settled board that
     * accepts a swap. SWAP and SHUFFLE animate and then resolve. SWAP_OUT plays a swap that made
     * no line, and SWAP_BACK plays its return. FALL animates gravity.
     */
    private static final int INTRO = 0;
    private static final int IDLE = 1;
    private static final int SWAP = 2;
    private static final int SWAP_OUT = 3;
    private static final int SWAP_BACK = 4;
    private static final int FALL = 5;
    private static final int SHUFFLE = 6;

    /**
     * Static, so getMode can be read without an instance; begin resets it to 0, and only idle's
     * completion check sets it.
     */
    private static int mode; // 1 = won
    private int world;
    private int level;
    private StatusBar statusBar;
    private Background background;
    private GameBoard board;
    /**
     * begin reads the level's seconds from index 5, and spawnHazards reads the spider and balloon
     * entries from indices 6 to 8.
     */
    private int[] settings; // LevelData layout row 1: slots, seconds, spider seconds, spiders per wave, balloon seconds
    private int phase;
    private boolean over;
    private int cursorX;
    private int cursorY;
    private boolean cursorShown;
    private boolean selected;
    private int selectedX;
    private int selectedY;
    /**
     * Set by the first drag event of a gesture so that later drag events are ignored; the tap that
     * ends the drag clears it.
     */
    private boolean dragged;
    private boolean swapPending;
    private int swapX1;
    private int swapY1;
    private int swapX2;
    private int swapY2;
    /**
     * Milliseconds counted toward the next spider wave; it only grows while no spider is on the
     * board.
     */
    private int spiderTimer;
    private int balloonTimer;
    /**
     * Counts settled boards in a row that have no move; the second one removes tiles instead of
     * shuffling again.
     */
    private int stuckCount;
    /**
     * True once the flying bomb has reported landing; idle applies it and clears the flag.
     */
    private boolean bombLanded;

    public final void begin(int world, int level) {
        this.world = world;
        this.level = level;
        mode = 0;
        this.settings = LevelData.getLayout(world, level)[1];
        // The order matters: the background takes the status bar, the board loads against the
        // background, and centring needs the loaded board width.
        this.statusBar = new StatusBar(MathTables.screenWidth, GameImages.sleepFrames[0].frameHeight);
        this.background = new Background(this.statusBar);
        this.board = new GameBoard();
        this.board.load(world, level, this.background);
        this.background.setBoard(this.board);
        // Centres the board horizontally, e.g. a 240-pixel screen with 8 cells of 24 pixels gives
        // (240 - 192) >> 1 = 24.
        this.background.setOriginX(MathTables.screenWidth - this.board.width * Background.getEmptyWidth() >> 1);
        Slots.initSlots(this.settings);
        EventLog.score = 0;
        EventLog.statB = 0;
        EventLog.count4 = 0;
        EventLog.count5 = 0;
        EventLog.countOver5 = 0;
        EventLog.ticks = 0;
        EventLog.queueA = null;
        EventLog.queueB = null;
        // Converts level seconds to milliseconds, e.g. 90 becomes 90000; timeC mirrors it for the
        // countdown.
        EventLog.timeLeft = this.settings[5] * 1000L;
        EventLog.timeB = 0;
        EventLog.timeC = EventLog.timeLeft;
        // the starting board holds no lines: resolve them silently before play
        this.board.fillEmptyCells();
        this.board.findMatches(3, true);
        // Repeats until collectMatches finds nothing. It gets no background here, unlike in
        // resolve, and tile motion is cleared straight after gravity, so nothing is animated.
        while (this.board.collectMatches(null)) {
            this.board.applyGravity(0, 1);
            this.board.clearTileMotion();
            this.board.fillEmptyCells();
            this.board.findMatches(3, true);
        }
        this.background.reset();
        this.phase = INTRO;
    }

    // Returns true once the level is over, won or lost.
    public final boolean update(int dt) {
        this.background.update(dt);
        this.background.stopParticles();
        Banner.updateBanners(dt);
        // During the intro no timer, hazard or input runs; when tickPhase reports the intro
        // finished, resolve chooses the first real phase.
        if (this.phase == INTRO) {
            if (this.background.tickPhase(dt)) {
                this.resolve();
            }
            return this.over;
        }
        // Spiders, the balloon and goal timers keep advancing on every tick, even after the level
        // is over, before the early return.
        this.background.updateSpiders(dt);
        this.background.updateBalloon(dt);
        this.board.advanceGoalTimers(dt);
        if (this.over) {
            return true;
        }
        ObjectiveTracker goals = this.board.getProgressState();
        goals.triggerReady();
        goals.updateHints(dt);
        // Clamped at zero for the display. Running out ends the level with mode still 0, so a
        // timeout counts as a loss.
        EventLog.timeLeft -= dt;
        if (EventLog.timeLeft <= 0) {
            EventLog.timeLeft = 0;
            this.over = true;
        }
        EventLog.timeC = EventLog.timeLeft;
        if (this.over) {
            return true;
        }
        this.spawnHazards(dt);
        // While red's flag in Slots.done[3] stays set, the bomb keeps flying each tick until
        // updateBomb reports that it landed.
        if (Slots.done[3] && !this.bombLanded) {
            this.bombLanded = this.background.updateBomb(dt);
        }
        switch (this.phase) {
        case IDLE:
            this.idle();
            break;
        case SWAP:
        case SHUFFLE:
            // When animateTiles reports the motion has ended, resolve looks for lines made by the
            // swap or the shuffle.
            if (!this.board.animateTiles(3, dt)) {
                this.resolve();
            }
            break;
        case SWAP_OUT:
            if (!this.board.animateTiles(3, dt)) {
                // A swap without a line has been played out; animateSwap runs again on the same
                // cells, putting the gems back and animating the return.
                this.animateSwap(SWAP_BACK);
            }
            break;
        case SWAP_BACK:
            if (!this.board.animateTiles(3, dt)) {
                this.phase = IDLE;
            }
            break;
        case FALL:
            // After a fall, the emptied cells are refilled and resolve looks for the cascade's
            // next lines.
            if (!this.board.animateTiles(1, dt)) {
                this.board.clearTileMotion();
                this.board.fillEmptyCells();
                this.resolve();
            }
            break;
        }
        return this.over;
    }

    // The board is settled: check the goals, fire woken power-ups, then make the player's swap.
    private void idle() {
        // The win check comes first, so a completed board ends the level before any power-up or
        // swap.
        if (this.board.isLevelComplete()) {
            mode = 1;
            this.over = true;
            return;
        }
        // A changed goal state makes gravity run at once; everything else waits for the next
        // settled tick.
        if (this.board.getProgressState().consumeChanged()) {
            this.fall();
            return;
        }
        if (this.bombLanded) { // red: the bomb clears 3x3
            this.bombLanded = false;
            this.board.clearAround(this.background.bombCol, this.background.bombRow);
            Slots.done[3] = false;
            this.background.resetBomb();
            this.fall();
            return;
        }
        // Clock and green do not return, so they can combine with a later power-up or with the
        // swap on the same tick.
        if (Slots.done[2]) { // purple: clock
            Slots.done[2] = false;
            GameBoard.increaseTimer();
        }
        if (Slots.done[0]) { // green: frees every webbed and caged gem
            Slots.done[0] = false;
            this.board.freeTrappedTiles();
        }
        if (Slots.done[1]) { // yellow: shuffle
            Slots.done[1] = false;
            this.board.shuffleRows();
            this.phase = SHUFFLE;
            return;
        }
        if (Slots.done[4]) { // blue: removes the blue gems
            Slots.done[4] = false;
            this.board.removeReadyTiles();
            this.fall();
            return;
        }
        // The pending swap is dropped whether or not it is made. A swap that makes no line is
        // still shown out and back, but only when both cells hold a tile.
        if (this.swapPending) {
            this.swapPending = false;
            if (this.board.trySwap(this.swapX1, this.swapY1, this.swapX2, this.swapY2)) {
                this.animateSwap(SWAP);
            } else if (this.board.hasTileAt(this.swapX1, this.swapY1) && this.board.hasTileAt(this.swapX2, this.swapY2)) {
                this.animateSwap(SWAP_OUT);
            }
        }
    }

    /**
     * Swaps the two cells in the model first, then starts a move for each tile between them, so
     * the animation plays over the new arrangement.
     */
    private void animateSwap(int next) {
        this.board.swapTiles(this.swapX1, this.swapY1, this.swapX2, this.swapY2);
        this.board.moveTile(this.swapX1, this.swapY1, this.swapX2, this.swapY2);
        this.board.moveTile(this.swapX2, this.swapY2, this.swapX1, this.swapY1);
        this.phase = next;
    }

    private void fall() {
        this.board.applyGravity(0, 1);
        this.phase = FALL;
    }

    // Removes the lines and lets the gems fall until none is left; shuffles a board without a move.
    private void resolve() {
        this.board.clearMarks();
        this.board.findMatches(3, false);
        // Any line found means another fall, and resolve runs again when that fall ends.
        if (this.board.collectMatches(this.background)) {
            this.fall();
            return;
        }
        // The first stuck board is shuffled. If the next resolve is still stuck, stuckCount
        // reaches 2, tiles are removed and a fall follows; the counter then starts again from 0.
        if (!this.board.hasAnyMove()) {
            if (++this.stuckCount > 1) {
                this.stuckCount = 0;
                this.board.removeReadyTiles();
                this.fall();
                return;
            }
            this.board.shuffleRows();
            this.phase = SHUFFLE;
            return;
        }
        this.stuckCount = 0;
        this.phase = IDLE;
    }

    // A wave of spiders after the last one has gone, a balloon after the last one has left.
    private void spawnHazards(int dt) {
        // Zero seconds in the layout turns spiders off; the timer only runs while no spider is
        // present.
        if (this.settings[6] > 0 && this.background.noSpiders()) {
            this.spiderTimer += dt;
            if (this.spiderTimer >= this.settings[6] * 1000) {
                this.spiderTimer = 0;
                // Two ints per spider, column then row, e.g. 3 spiders give 6 entries; cells can
                // repeat.
                int[] cells = new int[this.settings[7] << 1];
                for (int i = 0; i < cells.length; i += 2) {
                    cells[i] = MathTables.randomInRange(0, this.board.width - 1);
                    cells[i + 1] = MathTables.randomInRange(0, this.board.height - 1);
                }
                this.background.spawnSpiders(cells);
            }
        }
        if (this.settings[8] > 0 && this.background.noBalloon()) {
            this.balloonTimer += dt;
            // The timer is only reset when the random cell holds a tile, so once the delay has
            // passed each tick tries a new cell until one does.
            if (this.balloonTimer >= this.settings[8] * 1000) {
                int x = MathTables.randomInRange(0, this.board.width - 1);
                int y = MathTables.randomInRange(0, this.board.height - 1);
                if (this.board.hasTileAt(x, y)) {
                    this.balloonTimer = 0;
                    this.background.startBalloon(x, y);
                }
            }
        }
    }

    public final void draw(Graphics g) {
        this.background.draw(g);
        // Cursors are hidden during the intro and after the end; the selection and the keypad
        // cursor can both show.
        if (this.phase != INTRO && !this.over) {
            if (this.selected) {
                this.background.drawCursor(g, this.selectedX, this.selectedY);
            }
            if (this.cursorShown) {
                this.background.drawCursor(g, this.cursorX, this.cursorY);
            }
        }
        Banner.drawBanners(g);
    }

    public static int getMode() {
        return mode;
    }

    public final StatusBar getStatusBar() {
        return this.statusBar;
    }

    // Tap: picks the gem under the pointer (a release that ends a drag is ignored).
    public final void handleInput(int x, int y) {
        // The release that ends a drag arrives here as a tap and only clears the flag.
        if (this.dragged) {
            this.dragged = false;
            return;
        }
        // A tap outside the board, or when play is not running, drops the selection.
        if (this.phase == INTRO || this.over || !this.background.contains(x, y)) {
            this.selected = false;
            return;
        }
        // Pointer input hides the keypad cursor, and pick then moves it to the tapped cell.
        this.cursorShown = false;
        this.pick(this.cellX(x), this.cellY(y));
    }

    // Drag: swaps the pressed gem with its neighbour toward the drag.
    public final void handleDrag(int x, int y, int pressX, int pressY) {
        // Only the first drag event of a gesture acts, and the press point, not the current point,
        // chooses the gem.
        if (this.dragged || this.phase == INTRO || this.over || !this.background.contains(pressX, pressY)) {
            return;
        }
        this.dragged = true;
        this.selected = false;
        int cx = this.cellX(pressX);
        int cy = this.cellY(pressY);
        int dx = x - pressX;
        int dy = y - pressY;
        // The larger axis wins and ties go vertical, e.g. dx=10, dy=-10 swaps with the gem above
        // (cy-1); requestSwap drops a target off the board.
        if (Math.abs(dx) > Math.abs(dy)) {
            this.requestSwap(cx, cy, dx > 0 ? cx + 1 : cx - 1, cy);
        } else {
            this.requestSwap(cx, cy, cx, dy > 0 ? cy + 1 : cy - 1);
        }
    }

    // Power-up slot tapped (red's bomb flies at once and clears its 3x3 once the board has settled).
    public final void activateSlot(int slot) {
        // Ignored during the intro and after the end, so no power-up fires outside play.
        if (this.phase != INTRO && !this.over) {
            Slots.activate(slot);
        }
    }

    public final void moveLeft() {
        this.moveCursor(-1, 0);
    }

    public final void moveRight() {
        this.moveCursor(1, 0);
    }

    public final void moveUp() {
        this.moveCursor(0, -1);
    }

    public final void moveDown() {
        this.moveCursor(0, 1);
    }

    // FIRE: picks the gem under the cursor.
    public final void pickAtCursor() {
        if (this.phase != INTRO && !this.over) {
            this.cursorShown = true;
            this.pick(this.cursorX, this.cursorY);
        }
    }

    public final int getWorld() {
        return this.world;
    }

    public final int getLevel() {
        return this.level;
    }

    private void moveCursor(int dx, int dy) {
        this.cursorShown = true;
        // Clamps to the board, e.g. on a width of 8, cursorX 7 plus 1 gives min(7, 8) = 7.
        this.cursorX = Math.max(0, Math.min(this.board.width - 1, this.cursorX + dx));
        this.cursorY = Math.max(0, Math.min(this.board.height - 1, this.cursorY + dy));
    }

    // The first pick selects a gem, a pick on its neighbour swaps them, any other pick selects anew.
    private void pick(int x, int y) {
        this.cursorX = x;
        this.cursorY = y;
        // A Manhattan distance of 1 means an orthogonal neighbour, e.g. (3,4) then (4,4); diagonal
        // cells give 2 and select anew.
        if (this.selected && Math.abs(x - this.selectedX) + Math.abs(y - this.selectedY) == 1) {
            this.selected = false;
            this.requestSwap(this.selectedX, this.selectedY, x, y);
        } else if (this.selected && x == this.selectedX && y == this.selectedY) {
            this.selected = false;
        } else {
            this.selected = true;
            this.selectedX = x;
            this.selectedY = y;
        }
    }

    // The swap is made once the board has settled.
    private void requestSwap(int x1, int y1, int x2, int y2) {
        // Only the second cell needs a bounds check. A newer request overwrites one that is still
        // pending.
        if (x2 >= 0 && y2 >= 0 && x2 < this.board.width && y2 < this.board.height) {
            this.swapX1 = x1;
            this.swapY1 = y1;
            this.swapX2 = x2;
            this.swapY2 = y2;
            this.swapPending = true;
        }
    }

    private int cellX(int x) {
        // Integer division by the cell width; min keeps the right margin in the last column, e.g.
        // 24-pixel cells, origin 24 and x=215 give 191/24 = 7.
        return Math.min(this.board.width - 1, (x - this.background.getOriginX()) / Background.getEmptyWidth());
    }

    private int cellY(int y) {
        return Math.min(this.board.height - 1, (y - this.background.getOriginY()) / Background.getEmptyHeight());
    }
}
