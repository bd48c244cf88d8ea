/*
 * Tracks a level's win conditions, built from the rule rows of an objective definition (row 0 is
 * skipped). Each rule type sets an enabled flag and a matching done flag, and isComplete needs
 * every enabled one done. Stages gate each other: the score threshold and the blocker clear (types
 * 1 and 2) come first, then the count goal (3), then the target list (4), then moving cells (5).
 * The caller polls refreshGoal per stage, triggerReady for one-time banners, and consumeChanged
 * and popPendingEvent to react to board changes.
 */
import java.util.Vector;

public final class ObjectiveTracker {
    private GameBoard board;

    // Threshold objective (condition type 1)
    private int threshold;
    private boolean thresholdEnabled;
    private boolean thresholdMet;

    // Clear all blockers (condition type 2)
    private boolean clearRequired;
    private boolean clearDone;

    // Moving cells (condition type 5)
    private int[] cellData;
    /**
     * One queue per cell, holding its remaining moves; refreshGoal pops them from the end in
     * pairs, with the last element as the new column and the one before it as the new row.
     */
    private Vector[] cellQueues;
    /**
     * Absolute value of the leading digit of each parsed cell group, so only the last group's
     * value is kept; -1 means nothing is waiting to be queued.
     */
    private int pendingValue;
    private boolean hasCells;
    private boolean cellsCleared;

    // Collect targets (condition type 4)
    private int[] targetList;
    /**
     * Counts tiles collected from the board, while nextIndex counts targets already inserted at
     * the top; collection continues while nextIndex is greater than progress.
     */
    private int progress;
    private int nextIndex;
    private boolean hasTargetList;
    private boolean targetsDone;

    // Count goal (condition type 3)
    private boolean hasCountGoal;
    private boolean countGoalDone;
    private int count;
    private int countGoal;

    // Queue of pending values
    private Vector pendingEvents;
    private boolean changedFlag;

    // Banner announcements fired tracker
    private boolean[] fired;

    // Hint line timer
    private static int elapsedTicks = 0;

    public ObjectiveTracker(int[][] objDef, GameBoard board) {
        this.board = board;
        fired = new boolean[5];
        thresholdEnabled = false;
        hasCells = false;
        hasTargetList = false;
        hasCountGoal = false;
        clearRequired = false;
        thresholdMet = false;
        cellsCleared = false;
        targetsDone = false;
        countGoalDone = false;
        clearDone = false;
        changedFlag = false;
        pendingValue = -1;
        pendingEvents = new Vector();

        for (int i = 1; i < objDef.length; i++) {
            parseRule(objDef[i]);
        }
    }

    /**
     * rule[0] is the type, and unknown types are ignored. Type 4 is laid out as [4, n, t0..tn-1].
     * Type 5 is [5, numColumns, then groups of digit, x, y and queue entries], for example
     * {5,1,-3,2,4,5,6}, which gives pendingValue 3, x 2, y 4 and queue [5,6].
     */
    private void parseRule(int[] rule) {
        switch (rule[0]) {
            case 1:
                thresholdEnabled = true;
                threshold = rule[1];
                break;
            case 2:
                clearRequired = true;
                break;
            case 3:
                hasCountGoal = true;
                countGoal = rule[1];
                count = 0;
                break;
            case 4: {
                hasTargetList = true;
                int cnt = rule[1];
                targetList = new int[cnt];
                for (int i = 0; i < cnt; i++) {
                    targetList[i] = rule[i + 2];
                }
                progress = 0;
                nextIndex = 0;
                break;
            }
            case 5: {
                int numColumns = rule[1];
                cellData = new int[numColumns * 6];
                cellQueues = new Vector[numColumns];

                int idx = 2;
                int col = 0;
                while (idx < rule.length) {
                    cellData[col * 6 + 0] = 0; // id
                    int digit = rule[idx++];
                    pendingValue = Math.abs(digit);
                    cellData[col * 6 + 1] = rule[idx++]; // x
                    cellData[col * 6 + 2] = rule[idx++]; // y
                    // Direction: if x > 3, -1, else +1
                    int direction = 1;
                    // Cells with x above 3 start off to the negative side, and the rest start off
                    // to the positive side.
                    if (cellData[col * 6 + 1] > 3) {
                        direction = -1;
                    }
                    int totalCells = (MathTables.screenWidth / Background.emptyWidth) + 1;
                    // The start offset is one screen's worth of cells in fixed point scaled by
                    // 1024; for example, 9 cells with direction -1 give -9216.
                    cellData[col * 6 + 3] = (direction * totalCells) << 10;
                    cellData[col * 6 + 4] = 0; // offsetY
                    cellData[col * 6 + 5] = 1000; // timer

                    cellQueues[col] = new Vector();
                    // A negative entry ends the queue without being consumed, so it becomes the
                    // next group's digit.
                    while (idx < rule.length && rule[idx] >= 0) {
                        cellQueues[col].addElement(new Integer(rule[idx++]));
                    }
                    col++;
                }
                hasCells = true;
                break;
            }
        }
    }

    // ========== Cell methods ==========

    public final int getCellCount() {
        if (cellData != null) {
            return (cellData.length / 6);
        }
        return 0;
    }

    /**
     * Returns -1 past the last cell, while the other cell getters do no bounds check.
     */
    public final int getCellId(int idx) {
        if ((cellData.length / 6) > idx) {
            return cellData[(idx * 6) + 0];
        }
        return -1;
    }

    public final int getCellX(int idx) {
        return cellData[(idx * 6) + 1];
    }

    public final int getCellY(int idx) {
        return cellData[(idx * 6) + 2];
    }

    public final int getCellOffsetX(int idx) {
        return cellData[(idx * 6) + 3];
    }

    public final int getCellOffsetY(int idx) {
        return cellData[(idx * 6) + 4];
    }

    public final int getCellTimer(int idx) {
        return cellData[(idx * 6) + 5];
    }

    private boolean hasActiveCell() {
        int count = getCellCount();
        for (int i = 0; i < count; i++) {
            if (getCellId(i) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts milliseconds to timer units scaled by 1024/1000, so a delta of 50 subtracts 51.
     * When a timer drops below zero, it and both offsets are reset to 0, which ends that cell's
     * slide.
     */
    public final void advanceTimers(int deltaTime) {
        int count = getCellCount();
        for (int i = 0; i < count; i++) {
            if (cellData[(i * 6) + 5] > 0) {
                cellData[(i * 6) + 5] -= (deltaTime << 10) / 1000;
                if (cellData[(i * 6) + 5] < 0) {
                    cellData[(i * 6) + 5] = 0;
                    cellData[(i * 6) + 3] = 0;
                    cellData[(i * 6) + 4] = 0;
                }
            }
        }
    }

    // ========== State machine ==========

    public final void triggerReady() {
        // Banners for stages 1 and 2 fire as soon as they are enabled, and stages 3 to 5 wait for
        // isStageReady; fireEvent itself also checks fired.
        if (!fired[0] && thresholdEnabled) fireEvent(1);
        if (!fired[1] && clearRequired) fireEvent(2);
        if (!fired[2] && hasCountGoal && isStageReady(3)) fireEvent(3);
        if (!fired[3] && hasTargetList && isStageReady(4)) fireEvent(4);
        if (!fired[4] && hasCells && isStageReady(5)) fireEvent(5);
    }

    /**
     * Returns true only for stages 1 to 3 once met. Stages 4 and 5 always return false, and their
     * progress shows through isComplete and consumeChanged.
     */
    public final boolean refreshGoal(int stage) {
        switch (stage) {
            case 1:
                if (thresholdEnabled && EventLog.score >= threshold) {
                    thresholdMet = true;
                    return true;
                }
                return false;

            case 2:
                if (clearRequired) {
                    if (clearDone) return true;
                    for (int r = 0; r < board.height; r++) {
                        for (int c = 0; c < board.width; c++) {
                            // A single blocker with nonzero lives keeps the stage open; the result
                            // is cached in clearDone so later calls skip the scan.
                            if (board.getBlockerLives(r, c) != 0) {
                                return false;
                            }
                        }
                    }
                    clearDone = true;
                    return true;
                }
                return false;

            case 3:
                // Without a count rule, countGoal stays 0, so this marks the stage done on the
                // first call.
                if (count >= countGoal) {
                    countGoalDone = true;
                    return true;
                }
                break;

            case 4:
                if (hasTargetList && !targetsDone) {
                    if (isStageReady(3) && (!hasCountGoal || countGoalDone)) {
                        // The first pass inserts every target at the top. Later passes collect
                        // bottom tiles until progress catches up. For 3 targets, collecting 2 and
                        // then 1 makes progress 3, and the next call announces completion.
                        if (nextIndex > progress) {
                            int picked = board.collectBottomTiles();
                            progress += picked;
                            if (picked > 0) changedFlag = true;
                            break;
                        }
                        if (targetList.length == progress) {
                            if (!targetsDone && hasTargetList) {
                                new Banner(Strings.strings[142], 1);
                            }
                            targetsDone = true;
                            break;
                        }
                        for (; nextIndex < targetList.length; nextIndex++) {
                            board.insertTileAtTop(targetList[nextIndex]);
                        }
                    }
                }
                break;

            case 5:
                // Stage 5 fires its banner once, then either queues the pending value (moving no
                // cells on that call) or advances each cell whose tile is finished.
                if (!hasCells || cellsCleared || !isStageReady(5)) break;
                fireEvent(5);
                if (pendingValue >= 0) {
                    pendingEvents.addElement(new Integer(pendingValue));
                    pendingValue = -1;
                } else {
                    for (int i = 0; i < (cellData.length / 6); i++) {
                        int row = cellData[(i * 6) + 1];
                        int col = cellData[(i * 6) + 2];
                        if (board.tiles[row][col].isFinished()) {
                            int lastIdx = cellQueues[i].size() - 1;
                            // Needs at least two entries, a row and a column, to make a move.
                            if (lastIdx > 0) {
                                int newCol = ((Integer) cellQueues[i].elementAt(lastIdx)).intValue();
                                int newRow = ((Integer) cellQueues[i].elementAt(lastIdx - 1)).intValue();
                                cellQueues[i].removeElementAt(lastIdx);
                                cellQueues[i].removeElementAt(lastIdx - 1);
                                int oldRow = getCellX(i);
                                int oldCol = getCellY(i);
                                // Offsets hold the move delta scaled by 1024, so moving from (2,4)
                                // to (3,4) gives offsetX 1024 and offsetY 0; the timer reset to
                                // 1000 lets advanceTimers animate it.
                                int offsetX = (newRow - oldRow) << 10;
                                int offsetY = (newCol - oldCol) << 10;
                                cellData[(i * 6) + 1] = newRow;
                                cellData[(i * 6) + 2] = newCol;
                                cellData[(i * 6) + 3] = offsetX;
                                cellData[(i * 6) + 4] = offsetY;
                                cellData[(i * 6) + 5] = 1000;
                            } else {
                                // An id of -1 retires the cell, and once none are active the tile
                                // under this last retired cell is collected.
                                cellData[(i * 6) + 0] = -1;
                                if (!hasActiveCell()) {
                                    board.collectTile(row, col);
                                    changedFlag = true;
                                    cellsCleared = true;
                                }
                            }
                        }
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Stages 1, 2 and unknown stages are always ready; stage 5 checks through stage 4, which needs
     * the count goal done or absent.
     */
    public final boolean isStageReady(int stage) {
        switch (stage) {
            case 3:
                if (prerequisitesMet()) return true;
                return false;
            case 4:
                if (prerequisitesMet() && (!hasCountGoal || countGoalDone)) return true;
                return false;
            case 5:
                if (isStageReady(4) && (!hasTargetList || targetsDone)) return true;
                return false;
            default:
                return true;
        }
    }

    private boolean prerequisitesMet() {
        if ((thresholdEnabled && !thresholdMet) || (clearRequired && !clearDone)) {
            return false;
        }
        return true;
    }

    public final boolean isComplete() {
        if ((thresholdEnabled && !thresholdMet) ||
                (clearRequired && !clearDone) ||
                (hasCountGoal && !countGoalDone) ||
                (hasCells && !cellsCleared) ||
                (hasTargetList && !targetsDone)) {
            return false;
        }
        return true;
    }

    /**
     * True while the target stage is open with the prerequisites met, whether or not the count
     * goal is done.
     */
    public final boolean isActive() {
        if (prerequisitesMet() && hasTargetList && !targetsDone) {
            return true;
        }
        return false;
    }

    /**
     * Read-and-clear, so each board change is reported to one caller once.
     */
    public final boolean consumeChanged() {
        if (changedFlag) {
            changedFlag = false;
            return true;
        }
        return false;
    }

    /**
     * Returns the newest queued value first. Returns -1 when the queue is empty or the
     * prerequisites are unmet, and values stay queued until then.
     */
    public final int popPendingEvent() {
        if (!prerequisitesMet()) {
            return -1;
        }
        int size = pendingEvents.size();
        if (size > 0) {
            int val = ((Integer) pendingEvents.elementAt(size - 1)).intValue();
            pendingEvents.removeElementAt(size - 1);
            return val;
        }
        return -1;
    }

    // ========== Announcements ==========

    private void fireEvent(int stage) {
        // fired is indexed by stage minus 1, so each stage's banner appears at most once.
        int idx = stage - 1;
        if (fired[idx]) return;
        switch (stage) {
            case 1:
                fired[idx] = true;
                new Banner(1, threshold);
                break;
            case 2:
                fired[idx] = true;
                new Banner(0, 0);
                break;
            case 3:
                fired[idx] = true;
                new Banner(2, countGoal);
                break;
            case 4:
                fired[idx] = true;
                new Banner(3, targetList.length);
                break;
            case 5:
                fired[idx] = true;
                new Banner(4, 0);
                break;
        }
    }

    // ========== Accessors ==========

    public final int getTargetCount() {
        if (hasTargetList && targetList != null) {
            return targetList.length;
        }
        return 0;
    }

    /**
     * Counts made before the threshold and clear stages are met are ignored.
     */
    public final void incrementCount() {
        if (isStageReady(3)) {
            count++;
        }
    }

    // ========== Hint lines ==========

    public final void updateHints(int deltaTime) {
        elapsedTicks += deltaTime;
        if (elapsedTicks > 8000) {
            elapsedTicks = 0;
            if (isStageReady(3) && hasCountGoal && !countGoalDone) {
                int remaining = countGoal - count;
                if (remaining < 0) remaining = 0;
                new Banner(GameData.format(Strings.strings[136], "" + remaining), 1);
            } else if (thresholdEnabled && !thresholdMet) {
                int remaining = threshold - EventLog.score;
                if (remaining < 0) remaining = 0;
                new Banner(GameData.format(Strings.strings[137], "" + remaining), 1);
            }
        }
    }
}
