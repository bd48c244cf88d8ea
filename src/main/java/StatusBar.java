/*
 * Draws a row of up to five animated slot sprites over a nine-patch background, with a touch
 * region and a fill meter under each slot, and separately draws a titled score bar across the
 * screen. drawLayer is called once per layer. Layer 0 paints the background; layer 1 draws each
 * slot from the sprite set chosen by Slots.getState, then advances those animations by
 * GameState.frameTime and moves slot states forward through Slots. The static frameSprite is
 * created by the constructor and read by getPanelHeight, drawFrameBar and drawLabel, so a
 * StatusBar must be built before they are used. drawLabel records the height it drew in
 * panelHeight.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StatusBar {

    /**
     * Returns the height drawLabel uses. With frameSprite null or a screen at most 128 wide it
     * returns the small font's line height; in compact layout, one frame width; otherwise two and
     * a half frame widths, so a 16-wide frame gives (16 * 5) / 2 = 40.
     */
    public static int getPanelHeight() {
        if (frameSprite != null) {
            TextRenderer smallFont = GameImages.smallFont;
            if (MathTables.screenWidth <= 128) {
                return smallFont.fontData.getLineHeight();
            }
            if (SoundManager.compactLayout) {
                return frameSprite.frameWidth;
            }
            return (frameSprite.frameWidth * 5) / 2;
        }
        return GameImages.smallFont.fontData.getLineHeight();
    }

    /* ── fields ── */

    private SpriteAnimation[] activeSprites;
    /**
     * Indexed by sprite value: up to three layered sprites played together in state 3, with unused
     * layers null. These are the GameImages objects themselves, so advancing or resetting them
     * here changes that shared state; activeSprites and idleSprites, by contrast, are built fresh
     * per instance.
     */
    private SpriteAnimation[][] slotSprites;
    SpriteAnimation[] idleSprites;

    /** Slot X-positions (centered). */
    int[] xPositions;

    /** Per-slot X offsets. */
    int[] xShifts;

    /** Slot Y-positions (a third of the sprite frame height). */
    int[] yPositions;

    /**
     * Area width; the slot row is centered in it and the background width is scaled from it.
     */
    private int width;
    int height; // bar height
    /**
     * Fixed-point unit for drawLayer's px: the background width is width * (fullScale - px) >> 10.
     */
    private int fullScale; // 1024

    private int slideOffset;

    /** Vertical Y-offset. */
    int yOffset;

    // LBar bar fields
    private Image barImage;   // bar background image
    private Image fillImage;  // bar fill image
    private int barWidth;     // bar image width
    private int barHeight;    // bar image height
    private int fillWidth;    // fill image width
    private int panelHeight;  // height of the titled bar last drawn

    /** Frame sprite used for ornamental side decorations. Shared static. */
    private static FrameImage frameSprite;

    /**
     * Builds sprites for all five values, lays out the slot positions, caches the bar images and
     * replaces the shared frameSprite. The outer catch swallows any failure and leaves every later
     * step undone; for example, frameSprite stays as it was, and if it is still null
     * getPanelHeight falls back to the font height.
     */
    public StatusBar(int width, int height) {
        try {
            this.activeSprites = new SpriteAnimation[5];
            this.slotSprites = new SpriteAnimation[5][3];
            this.idleSprites = new SpriteAnimation[5];
            this.xPositions = new int[5];
            this.xShifts = new int[5];
            this.yPositions = new int[5];
            this.width = width;
            this.height = height;
            this.fullScale = 0x400;
            this.slideOffset = 0;
            this.yOffset = 0;
            int i;
            for (i = 0; i < 5; i++) {
                // Here i is a sprite value, not a slot position; slots choose entries through
                // Slots.getValue.
                activeSprites[i] = new SpriteAnimation(GameImages.sleepFrames[i], MathTables.pointTable, true, true);
                idleSprites[i] = new SpriteAnimation(GameImages.wakeFrames[i], MathTables.stepTable, true, false);
            }
            this.slotSprites[0][0] = GameImages.greenAnims[0];
            this.slotSprites[0][1] = null;
            this.slotSprites[0][2] = null;

            this.slotSprites[1][0] = GameImages.yellowAnims[0];
            this.slotSprites[1][1] = null;
            this.slotSprites[1][2] = null;

            this.slotSprites[2][0] = GameImages.purpleAnims[0];
            this.slotSprites[2][1] = GameImages.purpleAnims[1];
            this.slotSprites[2][2] = GameImages.purpleAnims[2];

            this.slotSprites[3][0] = GameImages.redAnims[0];
            this.slotSprites[3][1] = GameImages.redAnims[1];
            this.slotSprites[3][2] = GameImages.redAnims[2];

            this.slotSprites[4][0] = GameImages.blueAnims[0];
            this.slotSprites[4][1] = null;
            this.slotSprites[4][2] = null;

            FrameImage slot = activeSprites[0].sprite;
            int slotWidth = slot.frameWidth;
            int totalWidth = slotWidth * 5;
            // Centers the row of five slot cells: width 240 and slotWidth 40 give total 200 and
            // startX 20, so the positions are 20, 60, 100, 140 and 180.
            int startX = (width - totalWidth) >> 1;
            for (i = 0; i < 5; i++) {
                this.xPositions[i] = startX + (slotWidth * i);
            }

            // If either image is missing, this inner catch leaves the remaining bar sizes at zero
            // and construction goes on to frameSprite.
            try {
            	barImage = GameImages.sleepFrame;
            	fillImage = GameImages.sleepMeter;
            	barWidth = barImage.getWidth();
            	barHeight = barImage.getHeight();
            	fillWidth = fillImage.getWidth();
            } catch (Exception _e) {}

            // Static, so each new StatusBar replaces the frame used by every instance and by
            // getPanelHeight.
            frameSprite = new FrameImage("/gfxgame/bar/score_frame.png");
            for (i = 0; i < this.yPositions.length; i++) {
                // Computed from value i's sleep sprite but stored per slot position i.
                this.yPositions[i] = GameImages.sleepFrames[i].frameHeight / 3;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Render one layer.
     *
     * @param layer 0 draws the bar background, 1 draws the slots
     * @param px animation progress
     */
    public final void drawLayer(Graphics graphics, int layer, int px) {

        if (layer == 0) {

        	// bar background
            {
                // px shrinks the background linearly: px 0 gives the full width, and width 240
                // with px 256 gives 240 * 768 >> 10 = 180.
                int width    = (this.width * (this.fullScale - px)) >> 10;
                int height   = this.height;
                // The nine-patch is drawn inset by one tile on every side, so both its size and
                // its position subtract or add the border.
                int border   = GameState.ninePatches[6].getTileSize();
                int frameX   = 0 + border;
                int frameY   = this.yOffset + border;
                GameState.ninePatches[6].draw(graphics, frameX, frameY, width - (border << 1), height - (border << 1));
            }
        	
        } else if (layer == 1) {

            // per-slot sprites, hit regions and counter bars
            for (int i = 0; i < Slots.getLastIndex(); i++) {
                int yAdjust = 0;
                // Each later slot starts its motion 30 px units after the previous one; before its
                // start, dt is clamped to 0 and the slot keeps yAdjust 0.
                int dt = px - (i * 30);
                if (dt < 0) {
                    dt = 0;
                }
                if (dt > 0) {
                    // A parabola in dt scaled by frame width. With fw 32 and dt 100: 100 * 128 =
                    // 12800, 32 * 12 * 10000 >> 10 = 3750, numerator 9050, and yAdjust = -9050 >>
                    // 10 = -9. The numerator returns to zero near dt 341 and turns negative after
                    // that.
                    int numerator = ((dt * (activeSprites[i].sprite.frameWidth << 2)) -
                        ((activeSprites[i].sprite.frameWidth * 12 * dt * dt) >> 10));
                    // Negative values move the slot up the screen; the arithmetic shift rounds
                    // toward negative infinity.
                    yAdjust = (-numerator) >> 10;
                }

                // The draw code indexes the five-entry sprite arrays with value directly, so it
                // relies on each slot below Slots.getLastIndex() holding a value from 0 to 4.
                int value = Slots.getValue(i);
                int state = Slots.getState(i);
                
                // States 1 and 2 draw the same idle sprite; they differ only in the update loop
                // below, where state 1 moves to state 2 once its animation finishes.
                switch (state) {
                    case 0:
                    	// Slot brick sprite
                        activeSprites[value].draw(graphics,
                            0 + xPositions[i] + xShifts[i],
                            this.yOffset + this.yPositions[i] + yAdjust, 3);
                        break;
                    case 1:
                    	// Slot brick idle sprite
                        idleSprites[value].draw(graphics,
                            0 + xPositions[i] + xShifts[i],
                            this.yOffset + this.yPositions[i] + yAdjust, 3);
                        break;
                    case 2:
                        idleSprites[value].draw(graphics,
                            0 + xPositions[i] + xShifts[i],
                            this.yOffset + this.yPositions[i] + yAdjust, 3);
                        break;
                    // Layers are drawn in index order, so layer 2 ends up on top; null layers are
                    // skipped.
                    case 3:
                        if (slotSprites[value][0] != null) {
                            slotSprites[value][0].draw(graphics,
                                0 + this.xPositions[i] + xShifts[i],
                                this.yOffset + this.yPositions[i] + yAdjust, 3);
                        }
                        if (slotSprites[value][1] != null) {
                            slotSprites[value][1].draw(graphics,
                                0 + this.xPositions[i] + xShifts[i],
                                this.yOffset + this.yPositions[i] + yAdjust, 3);
                        }
                        if (slotSprites[value][2] != null) {
                            slotSprites[value][2].draw(graphics,
                                0 + this.xPositions[i] + xShifts[i],
                                this.yOffset + this.yPositions[i] + yAdjust, 3);
                        }
                        break;
                }

// register touch hit region
HitRegions.addAnchoredRegion(
    0 + xPositions[i] + xShifts[i],
    this.yOffset + this.yPositions[i] + yAdjust,
    slotSprites[value][0].sprite.frameWidth,
    slotSprites[value][0].sprite.frameWidth,
    3, // anchor (HCENTER | VCENTER)
    27, // region id
    i); // item index

// The meter shares the slot sprite's center point, the same point passed to HitRegions; the touch
// region is square, using the frame width for both sides.
int barX = this.xPositions[i] + this.xShifts[i];
// The meter's bottom sits half a frame width below the slot center, since startY subtracts
// barHeight.
int barY = this.yOffset + this.yPositions[i] + yAdjust + (activeSprites[value].sprite.frameWidth >> 1);
// The counter is looked up through Slots.ownerOf(value) rather than by slot index i.
int owner = Slots.ownerOf(value);
{
    // Counters are on a 0–1024 scale: fillWidth 40 with counter 512 gives 40 * 512 >> 10 = 20
    // pixels of fill.
    int fillPx = (fillWidth * Slots.getCounter(owner)) >> 10;
    int startX = barX - (barWidth >> 1);
    int startY = (barY - barHeight);

    // Clears any clip left by earlier drawing so the whole bar image shows.
    graphics.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
    graphics.drawImage(barImage, startX, startY, Graphics.TOP|Graphics.LEFT);
    // Clipping to fillPx shows only the left part of the fill image, which is centered within the
    // bar by (barWidth - fillWidth) >> 1.
    graphics.setClip(startX + ((barWidth - fillWidth) >> 1), startY, fillPx, barHeight);
    graphics.drawImage(fillImage, startX + ((barWidth - fillWidth) >> 1), startY, Graphics.TOP|Graphics.LEFT);
    // Restored so the next slot and later drawing are not cut by the fill clip.
    graphics.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
}

            }

            // per-slot animation update
            int t = (int)GameState.frameTime;
            // Covers all five slots, not just those below getLastIndex, and skips slots whose
            // value is negative.
            for (int i = 0; i < 5; i++) {
                if (Slots.getValue(i) >= 0) {
                    switch (Slots.getState(i)) {
                        case 0:
                            activeSprites[Slots.getValue(i)].advance(t);
                            break;
                        case 1:
                            idleSprites[Slots.getValue(i)].advance(t);
                            // State 1 plays the idle animation once and then hands over to state
                            // 2, which keeps advancing it.
                            if (idleSprites[Slots.getValue(i)].finished) {
                                Slots.setState(i, 2);
                            }
                            break;
                        case 2:
                            idleSprites[Slots.getValue(i)].advance(t);
                            break;
                        case 3:
                            if (slotSprites[Slots.getValue(i)][0] != null)
                                slotSprites[Slots.getValue(i)][0].advance(t);
                            if (slotSprites[Slots.getValue(i)][1] != null)
                                slotSprites[Slots.getValue(i)][1].advance(t);
                            if (slotSprites[Slots.getValue(i)][2] != null)
                                slotSprites[Slots.getValue(i)][2].advance(t);
                            // Layer 0's end marks the end of state 3. All layers are reset so the
                            // next playback starts from the beginning, and then Slots.resetSlot
                            // clears the slot.
                            if ((slotSprites[Slots.getValue(i)][0] != null) &&
                                slotSprites[Slots.getValue(i)][0].finished) {
                                if (slotSprites[Slots.getValue(i)][0] != null)
                                    slotSprites[Slots.getValue(i)][0].reset();
                                if (slotSprites[Slots.getValue(i)][1] != null)
                                    slotSprites[Slots.getValue(i)][1].reset();
                                if (slotSprites[Slots.getValue(i)][2] != null)
                                    slotSprites[Slots.getValue(i)][2].reset();
                                Slots.resetSlot(i);
                            }
                            break;
                    }
                }
            }
        }
    }

    /** Draw a decorative frame bar: left cap + tiled middle + right cap. */
    private static void drawFrameBar(Graphics graphics, int x, int y, int w) {
        // Piece 0 is the left cap at x, piece 2 is right-anchored at x + w, and one piece 1 is
        // right-anchored just before it, so the bar's right end closes even when the tiles stop
        // short.
        frameSprite.draw(graphics, x, y, 0, 0);
        int capW = frameSprite.frameWidth;

        // right cap, anchored at the right end
        frameSprite.draw(graphics, x + w, y, 2, Graphics.RIGHT|Graphics.TOP);
        // middle piece just left of the right cap
        frameSprite.draw(graphics, x + w - capW, y, 1, Graphics.RIGHT|Graphics.TOP);
        
        // tile middle
        for (int i = capW; i < w - (capW * 2); i += capW) {
            // With w 200 and capW 16, tiles start at i = 16, 32, … 160 and cover up to x + 176;
            // the right-anchored piece covers x + 168 to x + 184 and the cap covers x + 184 to x +
            // 200.
            frameSprite.draw(graphics, x + i, y, 1, Graphics.TOP|Graphics.LEFT);
        }

    }

    /** Draws the titled score bar; x is not used. */
    public final void drawLabel(Graphics graphics, int x, int y, String title, int score) {

    	// Full-screen size, used to reset the clip before each drawing step.
    	int w1 = MathTables.screenWidth;
        int h1 = MathTables.screenHeight;

        // Same condition under which getPanelHeight returns one line or one frame width, so the
        // strip's height matches what callers reserve.
        if (MathTables.screenWidth <= 128 || SoundManager.compactLayout) {
            // small screen or compact layout: a single-height bar
            graphics.setClip(0, 0, w1, h1);
            int w = MathTables.screenWidth;
            this.panelHeight = StatusBar.getPanelHeight();
            MainCanvas.drawGradientStrip(graphics, 0, y, w, this.panelHeight, 1,
                3875, 1396102);

            graphics.setClip(0, 0, w1, h1);

            /** draw title label centered vertically, left-aligned */
            y += this.panelHeight >> 1;

            // y now holds the strip's vertical middle; the leading space gives the title a small
            // margin from the left edge.
            GameImages.textRenderer.drawString(
            	graphics, " " + title, 0, y, Graphics.LEFT|Graphics.VCENTER);
            // The score's right edge stops one frame width from the screen edge, so this branch
            // also needs frameSprite to be non-null.
            GameImages.textRenderer.drawString(
                graphics, "" + score, 0 + (w - frameSprite.frameWidth), y, Graphics.RIGHT|Graphics.VCENTER);
            return;
        }

        // otherwise a taller bar with corner labels and frame decoration

        // draw gradient panel
        int w = MathTables.screenWidth;
        // Same formula as getPanelHeight's wide case, so the drawn height matches what callers
        // reserve.
        this.panelHeight = (frameSprite.frameWidth * 5) / 2;
        MainCanvas.drawGradientStrip(graphics, 0, 
            y, w, this.panelHeight, 50, 3875, 1396102);

        // draw accent line at bottom
        graphics.setColor(7387135);
        graphics.setClip(0, 0, w1, h1);
        // The 3-pixel accent line lies inside the panel, along its bottom edge.
        graphics.fillRect(0, y + this.panelHeight - 3, w, 3);

        // draw frame decorations (only on screens wider than 176, not in quiet mode)
        if (MathTables.screenWidth > 176 && !SoundManager.compactLayout) {
            // bordered frame
            drawFrameBar(graphics, 0 + (frameSprite.frameWidth >> 2), 
                y + (this.panelHeight >> 1), w - (frameSprite.frameWidth >> 1));
        }

        // draw text labels
        graphics.setClip(0, 0, w1, h1);

        // Both corner labels are left out while Banner.isActive() is true; the title and score are
        // still drawn.
        if (!Banner.isActive()) {
            GameImages.textRenderer.drawString(graphics,
                Strings.strings[29], 0 + frameSprite.frameWidth,
                y + (frameSprite.frameWidth >> 2), 0);
        }

        // center title
        int centerX = 0 + frameSprite.frameWidth +
            (GameImages.textRenderer.measureString(
                Strings.strings[29]) >> 1);
        // The title is centered horizontally under the left label and vertically at three quarters
        // of the panel height.
        GameImages.textRenderer.drawString(graphics,
            title, centerX, y + ((this.panelHeight * 3) >> 2), 3);

        // right label
        if (!Banner.isActive()) {
            // Anchor 24 is Graphics.RIGHT | Graphics.TOP, so the label's right edge sits one frame
            // width from the screen edge, in line with the score below it.
            GameImages.textRenderer.drawString(graphics,
                Strings.strings[27],
                0 + w - frameSprite.frameWidth,
                y + (frameSprite.frameWidth >> 2), 24);
        }
        // right value
        GameImages.textRenderer.drawString(graphics, 
            "" + score,
            0 + (w - frameSprite.frameWidth),
            y + ((this.panelHeight * 3) >> 2), Graphics.RIGHT|Graphics.VCENTER);
    }
}
