/*
 * Shows one world's 21 level cells as grids laid out on horizontal pages, each one screen wide,
 * and scrolls between pages by touch drag, fling or keypad selection. Scroll positions, velocity
 * and speed limits are fixed point with 10 fractional bits. onPress and onDrag move scrollX
 * directly, onRelease picks a page-aligned targetX and a clamped velocity, and advance moves
 * scrollX toward targetX each tick, braking when it moves away and snapping when close. Keypad
 * methods change the selected level and point targetX at that level's page. draw renders the cells
 * with lock state and stars read from SaveManager, then the page dots and a title bar.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageCarousel implements Scene {
    // --- Configuration ---
    private int maxDragSpeedDivisor = 600;
    private int minDragSpeedDivisor = 1300;

    // --- Level data ---
    private static final int MAX_LEVELS = 21;

    // --- Carousel layout ---
    private int columns;        // Columns per carousel page
    private int rows;           // Rows per carousel page
    private int scrollX;        // Current scroll X position (fixed 10 bit shift)
    private int targetX;        // Target scroll X position

    // --- Grid geometry ---
    private int marginLeft;
    private int marginTop;
    private int gap;
    private int screenWidth;
    private int screenHeight;
    private int pagesPerGrid;
    private int cellWidth;
    private int cellHalfHeight;
    private int cellPitchY;     // Vertical spacing between cells
    private int cellPitchX;     // Horizontal spacing between cells
    private Image iconOn;
    private Image iconOff;
    private ImageSprite[][] cells;

    // --- Paging and scrolling ---
    private int pageCount;
    private int maxScroll;
    private int dragStartX;
    private int overscroll;       // Overscroll margin (fixed 10 bit shift)
    /**
     * 0 means no touch, 1 pressed but not yet moved, 2 dragging. advance leaves scrollX alone
     * while it is 2.
     */
    private int dragState;
    private int prevX;
    private int velocity;         // Fixed 10 bit velocity
    private int maxSpeed;         // Fixed 10 bit max drag speed
    private int minSpeed;         // Fixed 10 bit min drag speed
    private NinePatch header;
    private int timer;
    private int timerStep;
    private int offsetX;
    private int offsetY;

    // --- World and selection ---
    private int world;
    private int selected;

    public PageCarousel(int worldIndex, int selectedIndex, int screenWidth, int screenHeight, int marginTop, int gap, int marginLeft, int dragScale) {
        this.selected = selectedIndex;
        this.world = worldIndex;

        // Fixed-point countdown starting at the screen height; its integer part feeds the gradient
        // background. The step is one five-hundredth of the start, so the countdown reaches zero
        // after advance has been given 500 time units in total.
        this.timer = MathTables.screenHeight << 10;
        this.timerStep = this.timer / 500;

        header = new NinePatch(GameImages.frameGreen);

        try {
            iconOn = GameImages.lvlOk;
            iconOff = GameImages.lvlBlock;
        } catch (Exception e) {}

        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.gap = gap;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;

        // Calculate cell dimensions and grid layout.
        cellWidth = iconOn.getWidth();
        cellHalfHeight = iconOn.getHeight() >> 1;
        cellPitchY = (5 * cellHalfHeight) / 4;
        cellPitchX = (5 * cellWidth) / 4;
        columns = (this.screenWidth - (this.marginLeft << 1)) / cellPitchX;
        // If columns or rows comes out zero, pagesPerGrid is zero and the divisions below cannot
        // run, so the screen must fit at least one cell.
        rows = (this.screenHeight - (this.marginTop + gap)) / cellPitchY;

        // Recentres the grid by replacing the passed margin with half the width left after whole
        // columns. Example: 240 - 4*50 = 40 gives marginLeft 20.
        this.marginLeft = (this.screenWidth - columns * cellPitchX) >> 1;
        pagesPerGrid = columns * rows;

        // One sprite pair per level of this world: index 0 holds the unlocked icon, index 1 the
        // locked one.
        cells = new ImageSprite[MAX_LEVELS][2];
        GameImages.loadStarsIcon();

        for (int i = 0; i < cells.length; i++) {
            cells[i][0] = new ImageSprite(iconOn, i, 25);
            cells[i][0].setVisible(true);
            cells[i][1] = new ImageSprite(iconOff, i, 26);
            cells[i][1].setVisible(true);
        }

        // Ceiling of 21 / pagesPerGrid. Example: 12 cells per page gives 21/12 = 1 remainder 9, so
        // two pages.
        pageCount = MAX_LEVELS / pagesPerGrid;
        if ((MAX_LEVELS % pagesPerGrid) != 0) {
            pageCount++;
        }

        // Scroll position of the last page's left edge, since pages sit exactly one screen width
        // apart.
        maxScroll = ((pageCount - 1) * this.screenWidth) << 10;
        scrollX = 0;
        // Starts on the page that holds the selected level.
        scrollX = ((selectedIndex / pagesPerGrid) * this.screenWidth) << 10;
        targetX = scrollX;
        // Scrolling may pass either end by a tenth of the screen width before advance clamps it.
        overscroll = (this.screenWidth / 10) << 10;

        // Centres the row of page dots horizontally and places it above the bottom frame tile.
        offsetX = (MathTables.screenWidth - GameImages.dotImages[0].getWidth() * pageCount) >> 1;
        offsetY = MathTables.screenHeight - (header.getTileSize() + ((GameImages.dotImages[0].getHeight() * 3) >> 1));
        dragState = 0;

        if (SoundManager.keypadOnly) {
            minDragSpeedDivisor = 500;
            maxDragSpeedDivisor = 300;
        }
        // Limits are in fixed point per advance tick and grow with screen width and dragScale.
        // Example: width 240, dragScale 1 and divisor 600 give (240<<10)/600 = 409, about 0.4
        // pixel.
        maxSpeed = ((this.screenWidth * dragScale) << 10) / maxDragSpeedDivisor;
        minSpeed = ((this.screenWidth * dragScale) << 10) / minDragSpeedDivisor;
    }

    public final void draw(Graphics g) {
        if (SoundManager.brickBackground || GameImages.logo == null) {
            g.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
            g.setColor(6279423);
            g.fillRect(0, 0, MathTables.screenWidth, MathTables.screenHeight);
        } else {
            GameImages.logo.getHeight();
        }
        MainCanvas.drawGradientBackground(g, timer >> 10, 1143249, timer >> 10, 4431865, 135718);
        g.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
        g.setColor(6279423);
        g.fillRect(0, 0, MathTables.screenWidth, MathTables.screenHeight);

        for (int pi = 0; pi < pageCount; pi++) {
            int worldId = world;
            // Screen x of this page's left edge: pages sit one screen width apart and shift left
            // by the integer part of scrollX.
            int offsetX = pi * screenWidth - (scrollX >> 10);
            int pageIndex = pi;
            int worldBase = worldId;
            Graphics g2 = g;
            PageCarousel self = this;

            g2.setClip(0, 0, self.screenWidth, self.screenHeight);

            // Each page holds consecutive levels, filled row by row. The last page may be partial,
            // so endLevel is capped at the final level.
            int startLevel = pageIndex * self.pagesPerGrid;
            if (startLevel >= MAX_LEVELS) continue;

            int endLevel = (pageIndex + 1) * self.pagesPerGrid - 1;
            if (endLevel >= MAX_LEVELS) endLevel = MAX_LEVELS - 1;

            int level = startLevel;
            for (int row = 0; row < self.rows; row++) {
                for (int col = 0; col < self.columns; col++) {
                    // Once past the page's last level, the remaining grid slots are skipped
                    // without drawing and without advancing level.
                    if (level > endLevel) continue;
                    boolean unlockedFlag = SaveManager.isUnlocked(worldBase, level);
                    ImageSprite cellSprite = unlockedFlag ? self.cells[level][0] : self.cells[level][1];
                    // Cell centre: half a pitch in from the margin, plus one pitch per column or
                    // row, plus this page's scroll offset.
                    int drawX = self.marginLeft + (self.cellPitchX >> 1) + col * self.cellPitchX + offsetX;
                    int drawY = self.marginTop + (self.cellPitchY >> 1) + row * self.cellPitchY;
                    cellSprite.draw(g2, drawX, drawY, 3);

                    if (SoundManager.keypadOnly) {
                        g2.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
                        if (level == self.selected) {
                            cellSprite.hide();
                            cellSprite.draw(g2, drawX, drawY, 3);
                        } else {
                            cellSprite.show();
                        }
                    }
                    if (unlockedFlag) {
                        GameImages.font.drawString(g2, "" + (level + 1), drawX, drawY, 3);
                    }
                    TextRenderer fontRef = GameImages.font;
                    int starsY = drawY - (fontRef.fontData.getLineHeight() >> 1);
                    int starCount = SaveManager.getStars(worldBase, level);
                    int cellX = drawX;
                    int cellY = starsY;
                    Graphics gRef = g2;
                    int starsHeight = GameImages.starsHeight;
                    // The star strip sits above the cell centre by half an object height plus five
                    // sixths of the strip height. It starts half the strip width left of the
                    // centre.
                    int currentY = cellY - (GameImages.getObjectHeight(2) >> 1) - ((5 * starsHeight) / 6);
                    int currentX = cellX - (GameImages.starsWidth >> 1);
                    // The clip width is a third of the strip per star, so one image shows the
                    // earned stars. Example: a 60-pixel strip with 2 stars shows 40 pixels.
                    gRef.setClip(currentX, currentY, (starCount * GameImages.starsWidth) / 3, starsHeight);
                    gRef.drawImage(GameImages.starsImage, currentX, currentY, 20);
                    gRef.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);

                    level++;
                }
            }
        }

        g.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
        int tileSize = header.getTileSize();
        header.drawWithColor(g, tileSize, tileSize, MathTables.screenWidth - (tileSize << 1), MathTables.screenHeight - (tileSize << 1), -1);

        if (pageCount > 1) {
            // Divides the fixed-point scroll by the width, then drops the 10 fraction bits to get
            // the page index; the clamp covers overscroll. Example: scrollX 240<<10 with width 240
            // gives 1024 >> 10 = 1.
            int page = (scrollX - (MathTables.screenWidth >> 11)) / MathTables.screenWidth >> 10;
            if (page < 0) page = 0;
            else if (page > pageCount - 1) page = pageCount - 1;

            for (int i = 0; i < pageCount; i++) {
                int idx = page == i ? 0 : 1;
                g.drawImage(GameImages.dotImages[idx], offsetX + i * GameImages.dotImages[idx].getWidth(), offsetY, 20);
            }
        }

        ClipUtil.setClip(g, 0, 0, MathTables.screenWidth, MathTables.screenHeight);
        MainCanvas.drawScrollingText(g, GameImages.font, "" + (world + 1) + ". " + Strings.strings[MenuScreen.labelKeys[world]], (tileSize << 2) / 3, (tileSize << 2) / 3, MathTables.screenWidth - (tileSize << 3) / 3, 20);
    }

    /**
     * The first event after a release only records a press. Later events move scrollX opposite to
     * the finger, so dragging left moves to later pages. prevX keeps the previous event's x for
     * fling detection on release.
     */
    public final void onDrag(int x, int y, int prevX) {
        if (dragState == 0) {
            onPress(x);
            return;
        }
        this.prevX = prevX;
        this.scrollX += (this.dragStartX - (x << 10));
        this.dragStartX = x << 10;
        this.dragState = 2;
    }

    public final void onPress(int x) {
        this.dragStartX = x << 10;
        this.dragState = 1;
        // Pins the target to the current position so advance stops heading for an old page while
        // the finger is down.
        targetX = scrollX;
    }

    /**
     * Sets full maxSpeed toward targetX. Within one maxSpeed step it jumps straight to targetX
     * instead, so the last tick never overshoots.
     */
    private void adjustVelocity() {
        if (Math.abs(targetX - scrollX) < maxSpeed) {
            velocity = 0;
            scrollX = targetX;
            return;
        }
        if (targetX > scrollX) {
            velocity = maxSpeed;
            return;
        }
        if (targetX < scrollX) {
            velocity = -maxSpeed;
        }
    }

    public final void onRelease(int x) {
        this.dragStartX = x << 10;
        this.dragState = 0;
        // A release with no movement since the previous event snaps to the nearest page: the
        // scroll is rounded to the closest multiple of the width. Example: width 240 and scroll
        // 130 give (130+120)/240 = 1, so the target is 240.
        if (prevX == x) {
            targetX = (((scrollX >> 10) + (screenWidth >> 1)) / screenWidth * screenWidth) << 10;
            adjustVelocity();
            return;
        }
        // Otherwise the last movement becomes a fling velocity. Its size is clamped between
        // minSpeed and maxSpeed and its sign is kept.
        this.velocity = (x - prevX) << 10;
        int speed = this.velocity;
        PageCarousel self = this;
        int vel;
        if (speed > 0) {
            if (speed > self.maxSpeed) {
                speed = self.maxSpeed;
            } else if (speed < self.minSpeed) {
                speed = self.minSpeed;
            }
            vel = speed;
        } else if (speed >= 0) {
            vel = 0;
        } else {
            if (speed < -self.maxSpeed) {
                speed = -self.maxSpeed;
            } else if (speed > -self.minSpeed) {
                speed = -self.minSpeed;
            }
            vel = speed;
        }
        this.velocity = vel;

        // A leftward flick targets the next page, capped at the last one; a rightward flick
        // targets the start of the current page. Example: width 240 and scroll 300 give 480 for a
        // leftward flick and 240 for a rightward one.
        if (this.velocity < 0) {
            int newX = this.scrollX;
            PageCarousel p = this;
            int test = (((newX >> 10) / p.screenWidth + 1) * p.screenWidth) << 10;
            if (test > p.maxScroll) {
                test = p.maxScroll;
            } else if (test < 0) {
                test = 0;
            }
            targetX = test;
            new StringBuffer().append("target Right : ").append(targetX >> 10).toString();
            return;
        }
        if (this.velocity > 0) {
            int newX = this.scrollX;
            PageCarousel p = this;
            targetX = (((newX >> 10) / p.screenWidth) * p.screenWidth) << 10;
            new StringBuffer().append("target Left : ").append(targetX >> 10).toString();
        }
    }

    /**
     * Per tick, with currentTime as the step: counts the timer down, then moves scrollX toward
     * targetX unless a drag is in progress.
     */
    public final void advance(long currentTime) {
        if (timer > 0) {
            timer = (int)(timer - timerStep * currentTime);
        } else {
            timer = 0;
        }

        if (dragState != 2) {
            if (targetX < scrollX) {
                if (velocity < 0) {
                    scrollX += velocity;
                } else if (velocity > 0) {
                    // Moving away from the target reverses and halves the velocity each tick, e.g.
                    // 800 becomes -400. Below minSpeed it drops to zero, so adjustVelocity takes
                    // over on the next tick.
                    velocity = -velocity >> 1;
                    scrollX += velocity;
                    if (Math.abs(velocity) < minSpeed) {
                        velocity = 0;
                    }
                } else {
                    adjustVelocity();
                }
            } else if (targetX > scrollX) {
                if (velocity > 0) {
                    scrollX += velocity;
                } else if (velocity < 0) {
                    velocity = -velocity >> 1;
                    scrollX += velocity;
                    if (Math.abs(velocity) < minSpeed) {
                        velocity = 0;
                    }
                } else {
                    adjustVelocity();
                }
            }
        }

        // Applies the overscroll band after any movement, including drag movement.
        if (scrollX < -overscroll) {
            scrollX = -overscroll;
            return;
        }
        if (scrollX > maxScroll + overscroll) {
            scrollX = maxScroll + overscroll;
        }
    }

    private void updateTarget() {
        // Points the scroll target at the page holding the selected level; advance then scrolls
        // there.
        targetX = (MathTables.screenWidth << 10) * (selected / (columns * rows));
    }

    public final void selectLeft() {
        // From the left column, jumps to the right column of the same row on the previous page by
        // subtracting one page of cells and adding columns-1. Example: 4 columns, 3 rows and
        // selected 12 give 12-12+3 = 3. On the first page the result goes negative and is clamped
        // to 0.
        if (selected % columns == 0) {
            selected -= columns * rows;
            selected += columns - 1;
        } else {
            selected--;
        }
        if (selected < 0) {
            selected = 0;
        }
        updateTarget();
    }

    public final void selectRight() {
        // From the right column, jumps to the left column of the same row on the next page.
        // Example: 4 columns, 3 rows and selected 3 give 3+12-3 = 12.
        if ((selected + 1) % columns == 0) {
            selected += (columns * rows) - (selected % columns);
        } else {
            selected++;
        }
        if (selected >= MAX_LEVELS) {
            selected = MAX_LEVELS - 1;
        }
        updateTarget();
    }

    public final void selectUp() {
        // Moves one row without regard to page bounds, so from the top row it reaches the previous
        // page's bottom row. It clamps at the first and last level.
        selected -= columns;
        if (selected < 0) {
            selected = 0;
        }
        updateTarget();
    }

    public final void selectDown() {
        selected += columns;
        if (selected >= MAX_LEVELS) {
            selected = MAX_LEVELS - 1;
        }
        updateTarget();
    }

    public final void activateSelected() {
        // Only unlocked levels act; the level's unlocked sprite is passed to the menu controller
        // as the command.
        if (SaveManager.isUnlocked(world, selected)) {
            ImageSprite cellSprite = cells[selected][0];
            MenuController.dispatchCommand(cellSprite);
        }
    }
}
