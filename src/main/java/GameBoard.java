/*
 * Keeps one level's match-three grid of Piece objects indexed [x][y], along with per-cell arrays
 * for layout flags, blocker lives and match marks, all sized by load. A turn usually runs trySwap
 * to test a move, findMatches to write run lengths into matchMarks and queue runs in EventLog, and
 * collectMatches to clear or unlock marked pieces and score the queued runs. applyGravity then
 * packs pieces toward one side and refills the gaps. findMatches only adds marks, so clearMarks
 * must come before it, and trySwap also clears them when it tests a swap.
 */
import java.util.Random;

public final class GameBoard {
    private ObjectiveTracker progress;
    private int levelId;
    public int width;
    public int height;
    /**
     * Raw level layout: row 0 holds the grid width and height, and rows from index 2 hold cell
     * flags stored row-first as [y + 2][x].
     */
    private int[][] layout;
    public Piece[][] tiles;
    /**
     * Scratch grid that applyGravity fills and then installs as tiles, so after a gravity pass
     * both fields name the same array; clearAround also writes it.
     */
    private Piece[][] nextTiles;
    /**
     * Per-cell run length from findMatches, or 1 for cells emptied by the collect and clear
     * methods; 0 means unmarked. Where a vertical and a horizontal run cross, the horizontal
     * length wins because rows are scanned second.
     */
    private int[][] matchMarks;
    /**
     * Hits left on the blocker under each cell, loaded only for cells whose flags are 0 and
     * lowered by one per hit.
     */
    private int[][] blockerLives;
    /**
     * Bit 1 marks a hole and bit 2 a fixed cell; any nonzero value makes the cell start with an
     * empty piece in load.
     */
    private int[][] tileFlags;
    private Background listener;
    public static Random random = new Random(System.currentTimeMillis());
    public static int combo = 0;
    /**
     * Kind returned by tileTypeAt for rejected coordinates; findMatches also starts each scan with
     * it.
     */
    private static int noValue = -1;
    /**
     * Set by startPlay; until then collectMatches leaves blockers undamaged, while clearAround
     * damages them regardless.
     */
    private boolean playStarted = false;
    private int worldId;
    /**
     * Five effect slots; queueEffect sets one and playNextEffect fires and clears the lowest set
     * index, one per call.
     */
    private boolean[] pendingEffects;
    /**
     * Column order tried by insertTileAtTop; entries not below width are skipped.
     */
    private static int[] fillOrder = {2, 4, 3, 5, 1, 6, 0, 7};

    /**
     * Must run before the grid methods, since the arrays, the tracker and the effect slots are
     * created here. Plain cells get random pieces and blocker lives; others start empty. Example:
     * a cell with flags 3 is both a hole and fixed, so it gets no blocker lives and a
     * Piece.create() piece.
     */
    public final void load(int worldId, int levelId, Background listener) {
        this.levelId = levelId;
        this.worldId = worldId;

        int gridWidth = LevelData.getLayout(worldId, levelId)[0][0];
        int gridHeight = LevelData.getLayout(worldId, levelId)[0][1];

        this.tiles = new Piece[gridWidth][gridHeight];
        this.nextTiles = new Piece[gridWidth][gridHeight];
        this.matchMarks = new int[gridWidth][gridHeight];
        this.tileFlags = new int[gridWidth][gridHeight];
        this.blockerLives = new int[gridWidth][gridHeight];
        this.layout = LevelData.getLayout(worldId, levelId);
        this.width = gridWidth;
        this.height = gridHeight;
        int x = 0;
        while (x < this.width) {
            int y = 0;
            while (y < this.height) {
                // layout rows after the two header rows hold the cell flags
                this.tileFlags[x][y] = this.layout[y + 2][x];
                if (this.tileFlags[x][y] == 0) {
                    // The blocker grid is row-first like the layout, so it is read [y][x] and
                    // stored transposed.
                    this.blockerLives[x][y] = LevelData.getBlockerGrid(worldId, levelId)[y][x];
                }
                y++;
            }
            x++;
        }
        this.progress = new ObjectiveTracker(LevelData.getGoalRule(worldId, levelId), this);
        this.listener = listener;
        this.listener.bindProgress(this.progress);
        this.pendingEffects = new boolean[5];
        x = 0;
        while (x < this.width) {
            int y = 0;
            while (y < this.height) {
                if (this.tileFlags[x][y] == 0) {
                    this.tiles[x][y] = Piece.createRandom();
                } else {
                    this.tiles[x][y] = Piece.create();
                }
                y++;
            }
            x++;
        }
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * True for holes as well as cells with bit 2 set, so gravity neither moves pieces out of nor
     * into either kind of cell.
     */
    private boolean isFixed(int x, int y) {
        if (!this.isHole(x, y)) {
            int flags = this.tileFlags[x][y];
            if ((flags & 2) == 0) {
                return false;
            }
        }
        return true;
    }

    public final boolean isHole(int x, int y) {
        int flags = this.tileFlags[x][y];
        if ((flags & 1) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the piece kind, or noValue when the coordinates fail the bounds test; findMatches
     * and hasTileAt read kinds only through it.
     */
    private int tileTypeAt(int x, int y) {
        if (x >= 0 && y >= 0 && x < this.width && y <= this.height) {
            return this.tiles[x][y].getKind();
        }
        return noValue;
    }

    /**
     * Replaces only nextTiles with empty pieces; tiles is untouched, which ends the sharing set up
     * by applyGravity.
     */
    public final void resetTiles() {
        this.nextTiles = this.createEmptyGrid();
    }

    public final void clearMarks() {
        int x = 0;
        while (x < this.width) {
            int y = 0;
            while (y < this.height) {
                this.matchMarks[x][y] = 0;
                y++;
            }
            x++;
        }
    }

    /**
     * A nonzero dx packs each row toward x 0 when negative or toward width - 1 otherwise; with dx
     * 0, columns pack toward y 0 when dy is negative, else toward height - 1. Done pieces count as
     * gaps and are dropped. Fixed cells and holes receive empty pieces. Each moved or new piece
     * gets a velocity equal to its offset from where it came from.
     */
    public final void applyGravity(int dx, int dy) {
        int startX = 0;
        int endX = -1;
        int startY = 0;
        int endY = -1;
        int stepX = 1;
        int stepY = 1;
        if (dx < 0) {
            endX = this.width;
        } else {
            startX = this.width - 1;
            stepX = -1;
        }
        if (dy < 0) {
            endY = this.height;
        } else {
            startY = this.height - 1;
            stepY = -1;
        }
        this.nextTiles = this.createEmptyGrid();
        int x;
        int y;
        int gapX;
        int writeY;
        if (dx != 0) {
            y = 0;
            while (y < this.height) {
                x = startX;
                gapX = startX;
                while (x != endX) {
                    if (!this.isFixed(x, y) && !this.tiles[x][y].isDone()) {
                        // move the tile to the next free, non-fixed cell
                        while (true) {
                            if (this.isFixed(gapX, y)) {
                                gapX += stepX;
                                continue;
                            }
                            if (this.nextTiles[gapX][y].isDone()) {
                                this.nextTiles[gapX][y] = this.tiles[x][y];
                                this.nextTiles[gapX][y].setVelocity(x - gapX, 0);
                                gapX += stepX;
                                break;
                            }
                            gapX += stepX;
                        }
                    }
                    x += stepX;
                }
                // Cells left between the cursor and the far end get new pieces, all with the same
                // velocity, the distance from the cursor to the end: with width 6 and gapX 4,
                // cells 4 and 5 start 2 cells further, beyond the edge.
                int dropCount = endX - gapX;
                while (gapX != endX) {
                    if (!this.isFixed(gapX, y)) {
                        this.nextTiles[gapX][y] = this.createRandomTile();
                        this.nextTiles[gapX][y].setVelocity(dropCount, 0);
                    } else {
                        this.nextTiles[gapX][y] = Piece.create();
                    }
                    gapX += stepX;
                }
                ++y;
            }
        } else {
            x = 0;
            while (x < this.width) {
                y = startY;
                writeY = startY;
                while (y != endY) {
                    if (!this.isFixed(x, y) && !this.tiles[x][y].isDone()) {
                        // move the tile to the next free, non-fixed cell
                        while (true) {
                            if (this.isFixed(x, writeY)) {
                                writeY += stepY;
                                continue;
                            }
                            if (this.nextTiles[x][writeY].isDone()) {
                                this.nextTiles[x][writeY] = this.tiles[x][y];
                                this.nextTiles[x][writeY].setVelocity(0, y - writeY);
                                writeY += stepY;
                                break;
                            }
                            writeY += stepY;
                        }
                    }
                    y += stepY;
                }
                // Example, height 4, dy 1, done pieces at y 3 and y 1: the pieces at y 2 and y 0
                // move to y 3 and y 2 with velocities -1 and -2. writeY ends at 1, so y 1 and y 0
                // get new pieces with velocity -1 - 1 = -2, entering from above.
                int dropCount = endY - writeY;
                while (writeY != endY) {
                    if (!this.isFixed(x, writeY)) {
                        this.nextTiles[x][writeY] = this.createRandomTile();
                        this.nextTiles[x][writeY].setVelocity(0, dropCount);
                    } else {
                        this.nextTiles[x][writeY] = Piece.create();
                    }
                    writeY += stepY;
                }
                ++x;
            }
        }
        this.tiles = this.nextTiles;
    }

    /**
     * Stores the run length in each of the length cells from y downward; markHorizontal does the
     * same along a row.
     */
    private void markVertical(int x, int y, int length) {
        for (int i = 0; i < length; ++i) {
            this.matchMarks[x][y + i] = length;
        }
    }

    private void markHorizontal(int x, int y, int length) {
        for (int i = 0; i < length; ++i) {
            this.matchMarks[x + i][y] = length;
        }
    }

    /**
     * Scans each column top to bottom, then each row left to right, counting consecutive cells
     * whose kinds Piece.isSameKind pairs with the one before. When a run of at least 3 ends or
     * reaches the edge, its cells are marked with its length. Unless silent, it is also queued,
     * vertical runs by logEventB and horizontal ones by logEventA. Example: if column kinds 2, 2,
     * 2, 4 compare equal only among the 2s, y 3 ends a run of 3 and marks y 0 to 2.
     */
    public final void findMatches(int minRun, boolean silent) {
        int x;
        int y;
        int runLength;
        int currentKind;
        int prevKind;
        for (x = 0; x < this.width; ++x) {
            runLength = 0;
            currentKind = noValue;
            prevKind = -2;
            y = 0;
            while (y < this.height) {
                prevKind = currentKind;
                currentKind = this.tileTypeAt(x, y);
                if (Piece.isSameKind(currentKind, prevKind)) {
                    ++runLength;
                } else {
                    if (runLength >= 3) {
                        this.markVertical(x, y - runLength, runLength);
                        if (!silent) {
                            EventLog.logEventB(prevKind, runLength);
                        }
                    }
                    runLength = 1;
                    prevKind = currentKind;
                }
                ++y;
            }
            // A run still open at the end of the column ends at the last row, so it starts at
            // height - runLength.
            if (runLength >= 3) {
                this.markVertical(x, this.height - runLength, runLength);
                if (!silent) {
                    EventLog.logEventB(prevKind, runLength);
                }
            }
        }
        for (y = 0; y < this.height; ++y) {
            runLength = 0;
            currentKind = noValue;
            prevKind = -2;
            x = 0;
            while (x < this.width) {
                prevKind = currentKind;
                currentKind = this.tileTypeAt(x, y);
                if (Piece.isSameKind(currentKind, prevKind)) {
                    ++runLength;
                } else {
                    if (runLength >= 3) {
                        this.markHorizontal(x - runLength, y, runLength);
                        if (!silent) {
                            EventLog.logEventA(prevKind, runLength);
                        }
                    }
                    runLength = 1;
                    prevKind = currentKind;
                }
                ++x;
            }
            if (runLength >= 3) {
                this.markHorizontal(this.width - runLength, y, runLength);
                if (!silent) {
                    EventLog.logEventA(prevKind, runLength);
                }
            }
        }
    }

    /**
     * Tests a swap without keeping it. It returns false at once if either piece is caged or done.
     * Otherwise it swaps, runs a silent findMatches so nothing is queued, looks for a marked cell
     * with a kind above 0, then swaps back. Marks are cleared before and after, so marks pending
     * for collectMatches are lost. Adjacency is not checked here.
     */
    public final boolean trySwap(int x1, int y1, int x2, int y2) {
        boolean hasMatch = false;
        // Leaving block0 early skips the swap and returns false.
        block0:
        {
            if (!this.tiles[x1][y1].isCaged()) {
                if (this.tiles[x2][y2].isCaged()) break block0;
                if (this.tiles[x1][y1].isDone()) break block0;
                if (this.tiles[x2][y2].isDone()) break block0;
                this.swapTiles(x1, y1, x2, y2);
                this.clearMarks();
                this.findMatches(3, true);
                block4 :
                for (int x = 0; x < this.width; ++x) {
                    int y = 0;
                    while (y < this.height) {
                        if (this.matchMarks[x][y] > 0 && this.tiles[x][y].getKind() > 0) {
                            hasMatch = true;
                            break block4;
                        }
                        ++y;
                    }
                }
                this.swapTiles(x1, y1, x2, y2);
                this.clearMarks();
            }
        }
        return hasMatch;
    }

    /**
     * Handles each marked cell with a kind above 0. A webbed piece loses only its web; otherwise a
     * caged piece loses only its cage. Each such removal is counted by the tracker. Any other
     * piece is emptied and, once play has started, its blocker takes a hit. The marks are then
     * cleared and the queued runs scored. Returns true if any cell was handled, web and cage
     * removals included.
     */
    public final boolean collectMatches(Background background) {
        boolean collected = false;
        int x = 0;
        while (x < this.width) {
            int y = 0;
            while (y < this.height) {
                if (this.matchMarks[x][y] > 0 && this.tiles[x][y].getKind() > 0) {
                    if (this.tiles[x][y].isWebbed()) {
                        this.tiles[x][y].clearFlag(Piece.FLAG_WEB);
                        this.listener.onWebRemoved(x, y);
                        this.progress.incrementCount();
                    } else if (this.tiles[x][y].isCaged()) {
                        this.tiles[x][y].clearFlag(Piece.FLAG_CAGE);
                        this.listener.onCageRemoved(x, y);
                        this.progress.incrementCount();
                    } else {
                        SoundManager.playSound(6, 0);
                        int kind = this.tiles[x][y].getKind();
                        this.tiles[x][y] = Piece.create();
                        if (background != null) {
                            if (background.isCollecting()) {
                                // Slots.ownerOf takes kind - 1; a negative owner sends the effect
                                // down the in-place branch.
                                int owner = Slots.ownerOf(kind - 1);
                                int targetX = 0;
                                int targetY = 0;
                                // Runs longer than 3 of a kind with an owner fly an effect from
                                // the cell centre to that owner's status bar position; other runs
                                // play it in place.
                                if (owner >= 0 && this.matchMarks[x][y] > 3) {
                                    StatusBar statusBar = background.getStatusBar();
                                    targetX = 0 + statusBar.xPositions[owner] + statusBar.xShifts[owner];
                                    StatusBar statusBar2 = background.getStatusBar();
                                    targetY = statusBar2.yOffset + statusBar2.yPositions[owner];
                                    background.addEffect(kind, background.centerX(x), background.centerY(y), targetX, targetY, 1, 1);
                                } else {
                                    int columnX = background.centerX(x);
                                    int rowY = background.centerY(y);
                                    background.addEffect(kind, columnX, rowY, columnX, rowY, 0, 2);
                                }
                            }
                        } else {
                            this.tiles[x][y].resetDrift();
                        }
                        if (this.playStarted && this.blockerLives[x][y] > 0) {
                            this.listener.onBlockerHit(x, y, this.blockerLives[x][y]);
                            --this.blockerLives[x][y];
                        }
                    }
                    collected = true;
                }
                ++y;
            }
            ++x;
        }
        this.clearMarks();
        int i;
        int runLength;
        // Queues hold kind, length pairs. Each run adds length * 20 to the score, and runs of 4 or
        // more also add length * 106 to their kind's slot: a run of 4 scores 80 and adds 424. Both
        // queues are emptied afterwards.
        if (EventLog.queueB != null) {
            for (i = 0; i < EventLog.queueB.size(); i += 2) {
                runLength = (Integer) EventLog.queueB.elementAt(i + 1);
                EventLog.score += runLength * 20;
                if (runLength >= 4) {
                    Slots.addProgress((Integer) EventLog.queueB.elementAt(i), runLength * 106);
                }
            }
            EventLog.queueB.removeAllElements();
        }
        if (EventLog.queueA != null) {
            for (i = 0; i < EventLog.queueA.size(); i += 2) {
                runLength = (Integer) EventLog.queueA.elementAt(i + 1);
                EventLog.score += runLength * 20;
                if (runLength >= 4) {
                    Slots.addProgress((Integer) EventLog.queueA.elementAt(i), runLength * 106);
                }
            }
            EventLog.queueA.removeAllElements();
        }
        return collected;
    }

    public final void addTileFlag(int x, int y, int flag) {
        this.tiles[x][y].addFlag(flag);
    }

    public final void startPlay() {
        this.playStarted = true;
    }

    private Piece[][] createEmptyGrid() {
        Piece[][] grid = new Piece[this.width][this.height];
        int x = 0;
        while (x < this.width) {
            int y = 0;
            while (y < this.height) {
                grid[x][y] = Piece.create();
                y++;
            }
            x++;
        }
        return grid;
    }

    /**
     * Bounds are checked here before tileTypeAt, so only an in-grid cell with a kind above 0
     * counts.
     */
    public final boolean hasTileAt(int x, int y) {
        if (x >= 0 && x < this.width && y >= 0 && y < this.height && this.tileTypeAt(x, y) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Swaps references only; no offset or animation is set, see shiftTile.
     */
    public final void swapTiles(int x1, int y1, int x2, int y2) {
        Piece swap = this.tiles[x1][y1];
        this.tiles[x1][y1] = this.tiles[x2][y2];
        this.tiles[x2][y2] = swap;
    }

    public final void moveTile(int fromX, int fromY, int toX, int toY) {
        this.shiftTile(fromX, fromY, toX, toY, true);
    }

    /**
     * Gives the piece at the source cell an offset of destination minus source; shuffleRows calls
     * this after swapping, so each piece is offset toward the cell it came from.
     */
    public final void shiftTile(int fromX, int fromY, int toX, int toY, boolean animate) {
        this.tiles[fromX][fromY].setPosition(toX - fromX, toY - fromY, animate);
    }

    public final Piece getTile(int x, int y) {
        return this.tiles[x][y];
    }

    /**
     * Every piece is ticked, since |= does not short-circuit; the result is true if any tick
     * returned true.
     */
    public final boolean animateTiles(int value, int amount) {
        boolean ticked = false;
        int x = 0;
        while (x < this.width) {
            int y = 0;
            while (y < this.height) {
                ticked |= this.tiles[x][y].tick(value, amount);
                y++;
            }
            x++;
        }
        return ticked;
    }

    public final void clearTileMotion() {
        int x = 0;
        while (x < this.width) {
            int y = 0;
            while (y < this.height) {
                this.tiles[x][y].clearMotion();
                y++;
            }
            x++;
        }
    }

    /**
     * Only holes are skipped, so fixed cells that are not holes are refilled too; returns whether
     * any done piece was replaced.
     */
    public final boolean fillEmptyCells() {
        boolean cleared = false;
        int x = 0;
        while (x < this.width) {
            int y = 0;
            while (y < this.height) {
                if (this.tiles[x][y].isDone() && !this.isHole(x, y)) {
                    this.tiles[x][y] = Piece.createRandom();
                    cleared = true;
                }
                y++;
            }
            x++;
        }
        return cleared;
    }

    public final int getBlockerLives(int x, int y) {
        return this.blockerLives[x][y];
    }

    public final int getLevelId() {
        return this.levelId;
    }

    public final int getWorldId() {
        return this.worldId;
    }

    /**
     * Goals 1 to 5 are each refreshed before the tracker is asked whether the level is complete.
     */
    public final boolean isLevelComplete() {
        int goal = 1;
        while (goal <= 5) {
            this.progress.refreshGoal(goal);
            goal++;
        }
        if (this.progress.isComplete()) {
            return true;
        }
        return false;
    }

    public final int getCellCount() {
        return this.progress.getCellCount();
    }

    public final int getCellId(int cell) {
        return this.progress.getCellId(cell);
    }

    public final int getCellTimer(int cell) {
        return this.progress.getCellTimer(cell);
    }

    public final int getCellOffsetY(int cell) {
        return this.progress.getCellOffsetY(cell);
    }

    public final int getCellOffsetX(int cell) {
        return this.progress.getCellOffsetX(cell);
    }

    public final int getCellX(int cell) {
        return this.progress.getCellX(cell);
    }

    public final int getCellY(int cell) {
        return this.progress.getCellY(cell);
    }

    public final void advanceGoalTimers(int elapsed) {
        this.progress.advanceTimers(elapsed);
    }

    /**
     * A kind queued in the tracker is spawned first; a negative pop means none is pending, so a
     * random piece is made.
     */
    private Piece createRandomTile() {
        int kind;
        if ((kind = this.progress.popPendingEvent()) < 0) {
            return Piece.createRandom();
        }
        return Piece.createOfKind(kind);
    }

    public final ObjectiveTracker getProgressState() {
        return this.progress;
    }

    /**
     * effect must be 0 to 4, the size of pendingEffects.
     */
    public final void queueEffect(int effect) {
        this.pendingEffects[effect] = true;
    }

    public final void playNextEffect() {
        int i = 0;
        while (i < 5) {
            if (this.pendingEffects[i]) {
                this.pendingEffects[i] = false;
                Slots.activate(i);
                return;
            }
            i++;
        }
    }

    /**
     * Removes each finished piece from the bottom row, marks its cell 1, reports it and its kind
     * to the listener, and returns the count of removals.
     */
    public final int collectBottomTiles() {
        int collected = 0;
        int x = 0;
        while (x < this.width) {
            int y = 0;
            while (y < this.height) {
                if (this.tiles[x][this.height - 1].isFinished()) {
                    this.matchMarks[x][this.height - 1] = 1;
                    this.listener.onTileDropped(x, this.height - 1, this.tiles[x][this.height - 1].getKind());
                    this.tiles[x][this.height - 1] = Piece.create();
                    ++collected;
                }
                ++y;
            }
            ++x;
        }
        return collected;
    }

    /**
     * Same removal as collectBottomTiles for one cell, without a listener call.
     */
    public final void collectTile(int x, int y) {
        if (this.tiles[x][y].isFinished()) {
            this.matchMarks[x][y] = 1;
            this.tiles[x][y] = Piece.create();
        }
    }

    /**
     * Cells already marked are skipped; each unmarked piece of kind 5 is replaced by an empty one,
     * marked 1 and reported.
     */
    public final void removeReadyTiles() {
        int x = 0;
        while (x < this.width) {
            int y = 0;
            while (y < this.height) {
                if (this.matchMarks[x][y] == 0 && this.tiles[x][y].getKind() == 5) {
                    this.matchMarks[x][y] = 1;
                    this.tiles[x][y] = Piece.create();
                    this.listener.onTileRemoved(x, y);
                }
                y++;
            }
            x++;
        }
    }

    /**
     * Adds 120000 to EventLog.timeLeft and caps it at 300000: 250000 becomes 300000, not 370000.
     */
    public static void increaseTimer() {
        EventLog.timeLeft += 120000;
        if (300000 < EventLog.timeLeft) {
            EventLog.timeLeft = 300000;
        }
    }

    /**
     * Unlike collectMatches, which removes one layer per pass, this strips both web and cage from
     * each unfinished piece with a kind above 0, counting each removal.
     */
    public final void freeTrappedTiles() {
        int x = 0;
        while (x < this.width) {
            int y = 0;
            while (y < this.height) {
                Piece piece = this.tiles[x][y];
                if (!piece.isFinished() && piece.getKind() > 0) {
                    if (piece.isWebbed()) {
                        piece.clearFlag(Piece.FLAG_WEB);
                        this.listener.onWebRemoved(x, y);
                        this.progress.incrementCount();
                    }
                    if (piece.isCaged()) {
                        piece.clearFlag(Piece.FLAG_CAGE);
                        this.listener.onCageRemoved(x, y);
                        this.progress.incrementCount();
                    }
                }
                y++;
            }
            x++;
        }
    }

    /**
     * Swaps the diagonals of each 2x2 block whose top row is even: at even x a piece swaps with
     * (x+1, y+1), at odd x with (x-1, y+1), so A B over C D becomes D C over B A. Only pieces with
     * a nonzero kind of at most 5 take part, and an odd last column or row is left out.
     */
    public final void shuffleRows() {
        int y = 0;
        while (y + 1 < this.height) {
            int x = 0;
            while (x < this.width - this.width % 2) {
                if (x % 2 == 0) {
                    int kind1 = this.tiles[x][y].getKind();
                    int kind2 = this.tiles[x + 1][y + 1].getKind();
                    if (kind1 <= 5 && kind1 != 0 && kind2 <= 5 && kind2 != 0) {
                        this.swapTiles(x, y, x + 1, y + 1);
                        this.moveTile(x, y, x + 1, y + 1);
                        this.moveTile(x + 1, y + 1, x, y);
                    }
                } else {
                    int kind1 = this.tiles[x][y].getKind();
                    int kind2 = this.tiles[x - 1][y + 1].getKind();
                    if (kind1 <= 5 && kind1 != 0 && kind2 <= 5 && kind2 != 0) {
                        this.swapTiles(x, y, x - 1, y + 1);
                        this.moveTile(x, y, x - 1, y + 1);
                        this.moveTile(x - 1, y + 1, x, y);
                    }
                }
                x++;
            }
            y += 2;
        }
    }

    /**
     * Clears the 3x3 square around (x, y), clipped to the grid. Each blocker there takes a hit
     * whether or not play has started. Each unfinished piece with a kind above 0 is reported,
     * emptied in tiles and nextTiles, and marked 1.
     */
    public final void clearAround(int x, int y) {
        int dx = -1;
        while (dx < 2) {
            int dy = -1;
            while (dy < 2) {
                int nx = x + dx;
                int ny = y + dy;
                if (nx >= 0 && ny >= 0 && nx < this.width && ny < this.height) {
                    if (this.blockerLives[nx][ny] > 0) {
                        this.listener.onBlockerHit(nx, ny, this.blockerLives[nx][ny]);
                        --this.blockerLives[nx][ny];
                    }
                    if (this.tiles[nx][ny].getKind() > 0 && !this.tiles[nx][ny].isFinished()) {
                        this.listener.onClearAround(nx, ny);
                        this.tiles[nx][ny] = Piece.create();
                        this.nextTiles[nx][ny] = Piece.create();
                        this.matchMarks[nx][ny] = 1;
                    }
                }
                ++dy;
            }
            ++dx;
        }
    }

    /**
     * Puts a new piece of kind into row 0 of the first fillOrder column that lies inside the grid,
     * has flags 0 and holds an unfinished piece; if none qualifies, nothing is inserted.
     */
    public final void insertTileAtTop(int kind) {
        int i = 0;
        while (i < fillOrder.length) {
            int column = fillOrder[i];
            if (column < this.width && this.tileFlags[column][0] == 0 && !this.tiles[column][0].isFinished()) {
                this.tiles[column][0] = Piece.createOfKind(kind);
                break;
            }
            ++i;
        }
    }

    /**
     * Tests each 2x2 block's two horizontal and two vertical swaps through trySwap, returning at
     * the first match. With width and height at least 2, this covers every adjacent pair. The
     * board is restored each time, but matchMarks ends cleared.
     */
    public final boolean hasAnyMove() {
        int x = 0;
        while (x < this.width - 1) {
            int y = 0;
            while (y < this.height - 1) {
                if (this.trySwap(x, y, x + 1, y) || this.trySwap(x, y + 1, x + 1, y + 1)) {
                    return true;
                }
                if (this.trySwap(x, y, x, y + 1) || this.trySwap(x + 1, y, x + 1, y + 1)) {
                    return true;
                }
                ++y;
            }
            ++x;
        }
        return false;
    }
}
