/*
 * Draws and animates the play screen: a tiled backdrop, the grid of empty cells and blockers, the
 * pieces, and short-lived effects such as particle bursts, flying projectiles, spider webs, a
 * rope-carried cage, a bomb and a bar of collected specials. The constructor loads shared images
 * into static fields, lays out the vertical positions from the free screen height, and stores
 * itself as the instance returned by instance(). reset() and then repeated tickPhase() calls run
 * an intro through states 0, 1 and 2 into state 3, where board.startPlay() is called. Each frame,
 * update(dt) advances the effect lists and timers, and draw() paints everything in a fixed layer
 * order. setBoard() must come before draw, update or any cell lookup, and bindProgress() must come
 * before onTileDropped(), which writes into the slot array it allocates.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Background
{

    /**
     * Set to the screen width; the slide helpers add it so that rows start a full screen away and
     * travel in.
     */
    private int baseX;
    private StatusBar statusBar;
    private int originX;
    private int originY;
    /**
     * One image per ordinary piece kind, holding frames stacked vertically; drawPiece picks a
     * frame by the piece's rank.
     */
    private static Image[] blockImages;
    private static Image[] specialImages;
    /**
     * Holds a single looping animation, drawn at each reward cell in state 3 and advanced once per
     * update().
     */
    private static SpriteAnimation[] tileAnims;
    /**
     * Number of frames stacked in a block image, that is its height divided by cellHeight.
     */
    private static int frameRows;
    /**
     * Grid pitch in pixels, taken from the empty-cell image; every cell-to-screen conversion uses
     * these two values.
     */
    public static int emptyWidth;
    public static int emptyHeight;
    /**
     * Size of one block frame; cellHeight is set equal to it, so frames are square.
     */
    private static int cellWidth;
    private static int cellHeight;
    private static Image[] sideImages;
    private static Image emptyImage;
    private GameBoard board;
    private static Background instance;
    private FrameImage frameA;
    private FrameImage frameB;
    /**
     * Up to three web-dropping layers, one per pair passed to spawnSpiders(); a null slot is idle.
     */
    private BackgroundLayer[] spiders;
    private Image overlayImage;
    private FrameImage counterFrame;
    /**
     * updateBomb does not use these; update() counts boostTimer down and adds the same amount to
     * boostLevel, and triggerBoost() sets the timer to 20.
     */
    private static int boostLevel = 3000;
    private static int boostTimer = 0;
    /**
     * Intro state: 0 slides in the status bar, 1 slides in the empty cells, 2 slides in the
     * pieces, and 3 is play.
     */
    private int state;
    /**
     * Progress through the current intro state, reset to 1024 on each change and counted down to
     * below zero.
     */
    private int phase;
    private SpriteAnimation[] pieceAnims;
    /**
     * The four effect lists: particleList is drawn just above the empty cells, overlayList under
     * the pieces in play, effectList above spiders and rope, and scoreList (projectiles to the
     * slot bar) near the end.
     */
    private Vector effectList;
    private Vector overlayList;
    private Vector particleList;
    private Vector scoreList;
    /**
     * Per-slot value in columnStates: -2 means free, -1 means a projectile is on its way, and any
     * value 0 or more is the special image to show.
     */
    private int columnCount;
    private int[] columnStates;
    private int hudX;
    private int hudY;
    /**
     * swayTime wraps at 1200; swayOffset is the current arrow displacement derived from it in
     * update().
     */
    private int swayTime;
    private int swayAmplitude;
    private int swayOffset;
    private ParticleSystem[] particleSystems;
    private FrameImage[] dropFrames;
    /**
     * 0 idle, 1 flying out of the status bar, 2 fading towards the target cell, 3 landed.
     */
    private int bombState;
    /**
     * Bit mask cleared at the start of each draw so that each shared special animation advances
     * only once per frame.
     */
    private int advancedKinds;
    private Renderable bomb;
    public int bombCol;
    public int bombRow;
    private int targetX;
    private int targetY;
    private SpiderRope balloon;
    private int counterX;
    /**
     * The slot bar slides between barTopY (fully shown) and the screen height (hidden); barY is
     * its current top edge.
     */
    private int barY;
    private int barTopY;
    private int counterWidth;
    private int counterHeight;
    /**
     * Countdown that keeps the slot bar visible after progress stops being active; shared by all
     * instances.
     */
    private static int idleTimer = 0;
    /**
     * Starts the intro from state 0 with a full phase; call this before the tickPhase() loop.
     */
    public final void reset()
    {
        state = 0;
        phase = 1024;
    }
    /**
     * The phase drops by dt*1024/duration, with 1000 in state 0, 1500 in state 1 and 1600 in state
     * 2. For example, dt 50 in state 0 takes off 51200/1000 = 51. The call that enters state 3
     * still returns false; only later calls return true.
     */
    public final boolean tickPhase(int dt)
    {
        if (state == 3)
        {
            return true;
        } else
        if (state == 1)
        {
            phase -= (dt << 10) / 1500;
            if (phase < 0)
            {
                state = 2;
                phase = 1024;
            }
        } else
        if (state == 0)
        {
            phase -= (dt << 10) / 1000;
            if (phase < 0)
            {
                state = 1;
                phase = 1024;
            }
        } else
        if (state == 2)
        {
            phase -= (dt << 10) / 1600;
            if (phase < 0)
            {
                state = 3;
                // Because state 3 returns at once above, startPlay() runs exactly once per intro.
                board.startPlay();
                phase = 0;
            }
        }
        return false;
    }
    public final boolean isDone()
    {
        if (state == 3)
        {
            return true;
        } else
        {
            return false;
        }
    }
    /**
     * Horizontal offset for a sliding row, with the row passed as column. It shrinks from baseX +
     * column*emptyHeight at phase 1024 to zero. For example, with baseX 240, 8 rows and
     * emptyHeight 30 the total is 480, and row 2 at phase 512 gives 240+60-240 = 60. At phase 0
     * the result would be 300-480, which is clamped to 0.
     */
    private int computeSlideX(int column)
    {
        int totalWidth = baseX + board.getHeight() * emptyHeight;
        column = baseX + column * emptyHeight - ((totalWidth) * (1024 - phase) >> 10);
        if (column < 0)
        {
            column = 0;
        }
        return column;
    }
    /**
     * Returns minus max(0, baseX - total*(1024-phase)/1024). With the numbers above this is -240
     * at phase 1024 and reaches 0 once half the phase has gone.
     */
    private int computeSlideY()
    {
        int totalWidth = baseX + board.getHeight() * emptyHeight;
        int delta = baseX - ((totalWidth) * (1024 - phase) >> 10);
        int result;
        if (delta < 0)
        {
            result = 0;
        } else
        {
            result = delta;
        }
        return -result;
    }
    public static Background instance()
    {
        return instance;
    }
    /**
     * Reads image sizes from GameImages, so the images must be loaded before this runs. Any
     * exception inside the try block is ignored, and the static size fields then keep their
     * previous values.
     */
    public Background(StatusBar statusBar)
    {
        hudX = 0;
        hudY = 0;
        // boostLevel is static, so each new screen restarts it here.
        boostLevel = 3000;
        resetBomb();
        scoreList = new Vector();
        particleList = new Vector();
        effectList = new Vector();
        overlayList = new Vector();
        this.statusBar = statusBar;
        try
        {
            baseX = MathTables.screenWidth;
            blockImages = GameImages.brickFade;
            specialImages = GameImages.specImages;
            FrameImage frame = new FrameImage(GameImages.occluder);
            int[] seq = {
                0, 70, 1, 80, 2, 90, 3, 100, 4, 90, 
                5, 80, 6, 70, 7, 60
            };
            (tileAnims = new SpriteAnimation[1])[0] = new SpriteAnimation(frame, seq, true, true);
            cellWidth = blockImages[0].getWidth();
            // Frames are square, so the frame count per image can be derived from its height.
            cellHeight = cellWidth;
            frameRows = blockImages[0].getHeight() / cellHeight;
            sideImages = GameImages.wallImages;
            emptyImage = GameImages.p0Image;
            emptyWidth = emptyImage.getWidth();
            emptyHeight = emptyImage.getHeight();
            overlayImage = GameImages.ropeImage;
        }
        catch (Exception ignored)
        {
        }
        frameA = new FrameImage(GameImages.bungee);
        frameB = new FrameImage(GameImages.bungeeRope);
        spiders = new BackgroundLayer[3];
        Piece.setSpeed(frameRows);
        dropFrames = new FrameImage[2];
        dropFrames[0] = new FrameImage(GameImages.starLarge);
        dropFrames[1] = new FrameImage(GameImages.sparkImage);
        // A fixed pool of 13 emitters; spawnBurst() reuses idle ones instead of allocating.
        particleSystems = new ParticleSystem[13];
        for (int i = 0; i < particleSystems.length; i++)
        {
            particleSystems[i] = new ParticleSystem(5, dropFrames[0]);
        }
        counterFrame = new FrameImage(GameImages.arrowSheet);
        // Kinds whose blink sheet has no frames leave a null entry, which applyTileAnim() checks
        // for.
        pieceAnims = new SpriteAnimation[5];
        for (int i = 0; i < 5; i++)
        {
            FrameImage frame = new FrameImage(GameImages.brickBlink[i]);
            if (frame.frameCount > 0)
            {
                pieceAnims[i] = new SpriteAnimation(frame, MathTables.pieceSequence, true, false);
            }
        }
        // The arrows sway by up to a quarter of the arrow sheet's width.
        swayAmplitude = GameImages.arrowSheet.getWidth() >> 2;
        int panelTop = StatusBar.getPanelHeight();
        int archH = 8 * emptyHeight;
        int barH = statusBar.height;
        int pad = GameImages.hudIconSize << 1;
        // Leftover height after the top panel, the 8-row grid, the status bar, two HUD icon rows
        // and one extra cell, split into four equal gaps. For example, screen 320, panel 30 and
        // emptyHeight 24 give 320-(30+192+20+24+24) = 30 and a spacing of 7. That puts originY at
        // 37, the status bar at 236 and the HUD at 263.
        int freeSpace = MathTables.screenHeight - (panelTop + archH + barH + pad + emptyHeight);
        StringBuffer buf;
        buf = new StringBuffer();
        buf.append("freespace:").append(freeSpace);
        buf.toString();
        int spacing = freeSpace / 4;
        originY = panelTop + spacing;
        statusBar.yOffset = panelTop + spacing + archH + spacing;
        // Subtraction binds tighter than the shift, so this is (screenWidth - barWidth -
        // iconSize)/2, which centres the HUD row.
        hudX = MathTables.screenWidth - (GameImages.hudBarWidth + GameImages.hudIconSize) >> 1;
        hudY = panelTop + spacing + archH + spacing + barH + spacing;
        instance = this;
    }
    public final void setOriginX(int value)
    {
        originX = value;
    }
    public final void setBoard(GameBoard board)
    {
        this.board = board;
    }
    public static void triggerBoost()
    {
        boostTimer = 20;
    }
    /**
     * Draws in this order: backdrop, cells, particleList, status bar layer 0, emitters, status bar
     * layer 1, pieces, reward cells, spiders, rope, effectList, HUD, label, score projectiles,
     * slot bar, and then the bomb on top.
     */
    public final void draw(Graphics graphics)
    {
        drawBackdrop(graphics, 0, MainCanvas.listMenu.getSelected());
        int column;
        int row;
        // In state 1 each row is shifted by its own slide offset, so rows arrive one after
        // another; holes are left blank.
        if (state == 1)
        {
            for (column = 0; column < board.getWidth(); column++)
            {
                for (row = 0; row < board.getHeight(); row++)
                {
                    int slideX = computeSlideX(row);
                    int slideY = computeSlideY();
                    int blockerPhase = board.getBlockerLives(column, row);
                    boolean hasPiece = board.isHole(column, row);
                    if (!hasPiece)
                    {
                        if (blockerPhase > 0)
                        {
                            // A blocker with n lives is drawn with side image n-1.
                            drawSideImage(graphics, originX + emptyWidth * column + slideX, originY + emptyHeight * row + slideY, blockerPhase);
                        } else
                        {
                            drawEmptyTile(graphics, originX + emptyWidth * column + slideX, originY + emptyHeight * row + slideY);
                        }
                    }
                }
            }
        } else
        if (state > 1)
        {
            for (column = 0; column < board.getWidth(); column++)
            {
                for (row = 0; row < board.getHeight(); row++)
                {
                    int blockerPhase = board.getBlockerLives(column, row);
                    boolean hasPiece = board.isHole(column, row);
                    if (!hasPiece)
                    {
                        if (blockerPhase > 0)
                        {
                            drawSideImage(graphics, originX + emptyWidth * column, originY + emptyHeight * row, blockerPhase);
                        } else
                        {
                            drawEmptyTile(graphics, originX + emptyWidth * column, originY + emptyHeight * row);
                        }
                    }
                }
            }
        }
        if (particleList != null)
        {
            for (int i = 0; i < particleList.size(); i++)
            {
                Renderable item = (Renderable)particleList.elementAt(i);
                item.draw(graphics);
            }
        }
        graphics.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
        // During state 0 the status bar layers receive the phase so they can slide in; from state
        // 1 on they are drawn at rest.
        if (state == 0)
        {
            statusBar.drawLayer(graphics, 0, phase);
        } else
        if (state > 0)
        {
            statusBar.drawLayer(graphics, 0, 0);
        }
        // Emitters are painted from the last index to the first, between the two status bar
        // layers.
        for (int i = particleSystems.length - 1; i >= 0; i--)
        {
            ParticleSystem system = particleSystems[i];
            if (system.running)
            {
                particleSystems[i].paint(graphics);
            }
        }
        if (state == 0)
        {
            statusBar.drawLayer(graphics, 1, phase);
        } else
        if (state > 0)
        {
            statusBar.drawLayer(graphics, 1, 0);
        }
        advancedKinds = 0;
        if (state == 2)
        {
            // In state 2 each piece is offset by minus the row slide, plus the vertical slide in
            // y; both offsets reach 0 at phase 0, so the pieces settle in their cells.
            for (column = 0; column < board.getWidth(); column++)
            {
                for (row = 0; row < board.getHeight(); row++)
                {
                    int dx = -computeSlideX(row);
                    int dy = computeSlideY() - computeSlideX(row);
                    Piece tile = board.getTile(column, row);
                    drawPiece(graphics, originX + emptyWidth * column + dx, originY + emptyHeight * row + dy, tile, false);
                }
            }
        } else
        if (state == 3)
        {
            // In play, overlayList effects go under the pieces, unlike effectList, which is drawn
            // later.
            if (overlayList != null)
            {
                for (int i = 0; i < overlayList.size(); i++)
                {
                    Renderable item = (Renderable)overlayList.elementAt(i);
                    item.draw(graphics);
                }
            }
            for (column = 0; column < board.getWidth(); column++)
            {
                for (row = 0; row < board.getHeight(); row++)
                {
                    Piece tile = board.getTile(column, row);
                    drawPiece(graphics, originX + emptyWidth * column, originY + emptyHeight * row, tile, false);
                }
            }
        }
        if (state == 3)
        {
            // The cell id indexes tileAnims, whose only entry is index 0. The drawn position moves
            // from the cell centre by offset*size/1024 scaled by timer/1024. For example, offsetX
            // 1024, emptyWidth 24 and timer 512 give halfW 24 and deltaW 12, so the animation is
            // drawn 12 px left of the column centre.
            for (int slot = 0; slot < board.getCellCount(); slot++)
            {
                int reward = board.getCellId(slot);
                if (reward >= 0)
                {
                    int halfW = board.getCellOffsetX(slot) * emptyWidth >> 10;
                    int deltaW = halfW * board.getCellTimer(slot) >> 10;
                    int halfH = board.getCellOffsetY(slot) * emptyHeight >> 10;
                    int deltaH = halfH * board.getCellTimer(slot) >> 10;
                    tileAnims[reward].draw(graphics, columnCenterX(board.getCellX(slot)) - deltaW, rowCenterY(board.getCellY(slot)) - deltaH, 3);
                }
            }
        }
        graphics.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
        if (spiders != null)
        {
            for (int i = 0; i < spiders.length; i++)
            {
                if (spiders[i] == null)
                {
                    continue;
                }
                BackgroundLayer layer = spiders[i];
                Graphics g = graphics;
                // Frame index 4 marks a finished layer and a negative one an unstarted layer;
                // neither is drawn.
                if (layer.frameIndex < 0 || layer.frameIndex == 4)
                {
                    continue;
                }
                if (layer.frameIndex < 2)
                {
                    // offsetY holds the column centre x and offsetX holds the row centre y, both
                    // times 1024. cy adds tickCounter scaled by scrollSpeed/1024 to that y,
                    // converts back to pixels, and lifts the result by 3/7 of a frame width.
                    int cx = layer.offsetY >> 10;
                    int tileW = layer.tiles.frameWidth;
                    int cy = ((layer.offsetX + (layer.tickCounter * layer.scrollSpeed >> 10) >> 10) - tileW * 3 / 7) + 0;
                    layer.drawRepeatingImage(g, cx, 0, cy);
                    layer.tiles.draw(g, cx, cy, 0, 3);
                } else
                if (layer.frameIndex == 2)
                {
                    int cx = layer.offsetY >> 10;
                    int tileW = layer.tiles.frameWidth;
                    int cy = ((layer.offsetX + (layer.tickCounter * layer.scrollSpeed >> 10) >> 10) - tileW * 3 / 7) + 0;
                    layer.secondaryAnim.draw(g, layer.offsetY >> 10, layer.offsetX >> 10, 3);
                    layer.drawRepeatingImage(g, cx, 0, cy);
                    layer.primaryAnim.draw(g, cx, cy, 3);
                } else
                if (layer.frameIndex == 3)
                {
                    int cx = layer.offsetY >> 10;
                    int tileW = layer.tiles.frameWidth;
                    int cy = ((layer.offsetX + (layer.tickCounter * layer.scrollSpeed >> 10) >> 10) - tileW * 3 / 7) + 0;
                    layer.drawRepeatingImage(g, cx, 0, cy);
                    layer.tiles.draw(g, cx, cy, 0, 3);
                }
                // Each layer may leave a narrower clip, so the full screen clip is restored after
                // every layer.
                graphics.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
            }
        }
        if (balloon != null)
        {
            SpiderRope rope = balloon;
            Graphics g = graphics;
            // Rope stage 0 shows the rope with the bungee still attached, stage 1 the rope and the
            // falling cage, and stage 2 the rope leaving alone.
            switch (rope.stage)
            {
            default:
                break;
            case 1:
                rope.ropeSegment.draw(g);
                rope.dropSprite.draw(g);
                break;
            case 0:
                rope.ropeSegment.draw(g);
                rope.bungeeSegment.draw(g);
                break;
            case 2:
                rope.ropeSegment.draw(g);
                break;
            }
        }
        if (effectList != null)
        {
            for (int i = 0; i < effectList.size(); i++)
            {
                Renderable item = (Renderable)effectList.elementAt(i);
                item.draw(graphics);
            }
        }
        graphics.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
        // Both timer values are scaled to a fraction of 1024 against 300000, so 150000 gives 512,
        // a half-filled bar.
        drawHUD(graphics, hudX, hudY, (int)((EventLog.timeC << 10) / 300000L), (int)((EventLog.timeLeft << 10) / 300000L));
        graphics.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
        int worldId = board.getWorldId();
        int levelId = board.getLevelId();
        StringBuffer buf = new StringBuffer();
        // The label shows world and level, counted from 1.
        buf.append(worldId + 1).append(" - ").append(levelId + 1);
        String levelLabel = buf.toString();
        if (state == 0)
        {
            // In state 0 the label starts one panel height above its place at phase 1024 and
            // reaches its place at phase 0.
            statusBar.drawLabel(graphics, 0, -phase * StatusBar.getPanelHeight() >> 10, levelLabel, EventLog.score);
        } else
        {
            statusBar.drawLabel(graphics, 0, 0, levelLabel, EventLog.score);
        }
        drawBurstTargets(graphics);
        drawCounters(graphics);
        // The bomb is drawn above everything else, and only while Slots.done[3] is set.
        if (Slots.done[3])
        {
            bomb.draw(graphics);
        }
    }
    /**
     * Fills the screen with the palette colour and then draws up to four optional backdrop images.
     * Images 0 and 2 are tiled along the top, image 3 is centred at 3/4 of the width and 1/3 of
     * the height, and image 1 is tiled with its bottom edge (anchor 36, BOTTOM|LEFT) on the screen
     * bottom.
     */
    public static void drawBackdrop(Graphics graphics, int mode, int colorIndex)
    {
        graphics.setColor(MathTables.palette[colorIndex]);
        graphics.fillRect(0, 0, MathTables.screenWidth, MathTables.screenHeight);
        if (GameImages.backdropImages == null)
        {
            return;
        }
        if (GameImages.backdropImages[0] != null)
        {
            int step = GameImages.backdropImages[0].getWidth();
            for (int bx = 0; bx < MathTables.screenWidth; bx += step)
            {
                graphics.drawImage(GameImages.backdropImages[0], bx, 0, 20);
            }
        }
        if (GameImages.backdropImages[2] != null)
        {
            int step = GameImages.backdropImages[2].getWidth();
            for (int bx = 0; bx < MathTables.screenWidth; bx += step)
            {
                graphics.drawImage(GameImages.backdropImages[2], bx, 0, 20);
            }
        }
        int anchorX;
        if (GameImages.backdropImages[3] != null)
        {
            anchorX = MathTables.screenWidth * 3 >> 2;
            graphics.drawImage(GameImages.backdropImages[3], anchorX, MathTables.screenHeight / 3, 3);
        }
        if (GameImages.backdropImages[1] != null)
        {
            anchorX = MathTables.screenHeight;
            int step = GameImages.backdropImages[1].getWidth();
            if (mode == 0)
            {
                // With mode 0, the bottom strip is pushed down by a third of its height, so part
                // of it is off screen.
                anchorX += GameImages.backdropImages[1].getHeight() / 3;
            }
            if (MathTables.flags[colorIndex])
            {
                for (int bx = 0; bx < MathTables.screenWidth; bx += step)
                {
                    graphics.drawImage(GameImages.backdropImages[1], bx, anchorX, 36);
                }
            } else
            {
                // Without the flag, copies of the strip overlap: the step is 2/3 of the image
                // width, starting a third of a width off the left edge. For width 90 the copies
                // are drawn at x = -30, 30, 90 and so on.
                for (int bx = -step / 3; bx < MathTables.screenWidth; bx += (step << 1) / 3)
                {
                    graphics.drawImage(GameImages.backdropImages[1], bx, anchorX, 36);
                }
            }
        }
    }
    public final int centerX(int col)
    {
        return originX + emptyWidth * col + (emptyWidth >> 1);
    }
    public final int centerY(int row)
    {
        return originY + emptyHeight * row + (emptyHeight >> 1);
    }
    /**
     * Three nested one-pixel frames, white then red then white, growing outward from the cell
     * edge.
     */
    public final void drawCursor(Graphics graphics, int col, int row)
    {
        graphics.setColor(0xffffff);
        graphics.drawRect(originX + emptyWidth * col, originY + emptyHeight * row, emptyWidth, emptyHeight);
        graphics.setColor(0xff0000);
        graphics.drawRect(originX + emptyWidth * col - 1, originY + emptyHeight * row - 1, emptyWidth + 2, emptyHeight + 2);
        graphics.setColor(0xffffff);
        graphics.drawRect(originX + emptyWidth * col - 2, originY + emptyHeight * row - 2, emptyWidth + 4, emptyHeight + 4);
    }
    public final int getOriginX()
    {
        return originX;
    }
    public final int getOriginY()
    {
        return originY;
    }
    public static int getEmptyWidth()
    {
        return emptyWidth;
    }
    public static int getEmptyHeight()
    {
        return emptyHeight;
    }
    /**
     * Inclusive on all four edges, so a point exactly on the far edge of the grid still counts as
     * inside.
     */
    public final boolean contains(int x, int y)
    {
        if (originX <= x && x <= originX + emptyWidth * board.getWidth() && originY <= y && y <= originY + emptyHeight * board.getHeight())
        {
            return true;
        } else
        {
            return false;
        }
    }
    private static void drawSideImage(Graphics graphics, int x, int y, int phase)
    {
        if (phase > 0)
        {
            Image clip = null;
            clip = sideImages[phase - 1];
            graphics.drawImage(clip, x, y, 20);
        }
    }
    private static void drawEmptyTile(Graphics graphics, int x, int y)
    {
        graphics.drawImage(emptyImage, x, y, 20);
    }
    /**
     * Draws one piece centred in its cell and moved by the piece's own x and y offsets. An
     * attached animation takes priority; otherwise the rank picks a frame, and ranks at or beyond
     * frameRows draw nothing. Web and cage overlays are drawn whatever the kind, including kind 0.
     */
    private void drawPiece(Graphics graphics, int dx, int dy, Piece tile, boolean selected)
    {
        int cx = dx + (emptyWidth >> 1);
        int cy = dy + (emptyHeight >> 1);
        // The argument is overwritten, so the selection state never suppresses drawing.
        selected = false;
        int kind = tile.getKind();
        int px = cx + tile.getX();
        int py = cy + tile.getY();
        if (kind != 0 && !selected)
        {
            SpriteAnimation anim = tile.getTarget();
            int half;
            if (anim != null)
            {
                anim.draw(graphics, px, py, 3);
                // A piece's own animation is advanced as it is drawn, by the global frame time.
                tile.update((int)GameState.frameTime);
            } else
            {
                int row = tile.getRank();
                if (row < frameRows)
                {
                    if (MathTables.enabled)
                    {
                        if (kind < 100)
                        {
                            half = blockImages[kind - 1].getWidth() >> 1;
                            // The clip is one cell wide and high, and the image is raised by
                            // rank*cellHeight, so only the chosen frame shows. For example, with
                            // cellHeight 24, rank 2 draws the image 48 px higher.
                            graphics.setClip(px - half, py - half, cellWidth, cellHeight);
                            graphics.drawImage(blockImages[kind - 1], px - half, py - cellHeight * row - half, 20);
                        } else
                        if (kind == 127 || kind == 126)
                        {
                            GameImages.specAnims[kind - 100].draw(graphics, px, py, 3);
                            // the two kinds share one animation each: advance it once a frame
                            if ((advancedKinds & (kind - 125)) == 0)
                            {
                                // Kind 126 uses bit 1 and kind 127 uses bit 2, which is what the
                                // kind-125 expression produces.
                                advancedKinds |= kind - 125;
                                GameImages.specAnims[kind - 100].advance((int)GameState.frameTime);
                            }
                        } else
                        {
                            half = specialImages[kind - 100].getWidth() >> 1;
                            graphics.setClip(px - half, py - half, cellWidth, cellHeight);
                            graphics.drawImage(specialImages[kind - 100], px - half, py - cellHeight * row - half, 20);
                        }
                    } else
                    {
                        // Flat colour fallback when images are disabled
                        switch (kind)
                        {
                        case 0:
                        default:
                            half = 0;
                            break;

                        case 1:
                            half = 0x00ffff00;
                            break;

                        case 2:
                            half = 0x00ff00ff;
                            break;

                        case 3:
                            half = 0x0000ffff;
                            break;

                        case 4:
                            half = 255;
                            break;

                        case 5:
                            half = 0x0000ff00;
                            break;

                        case 6:
                            half = 0x00ff0000;
                            break;
                        }
                        graphics.setColor(half);
                        graphics.fillRect(px, py, cellWidth, cellHeight);
                    }
                }
            }
        }
        if (tile.isWebbed())
        {
            frameB.draw(graphics, px, py, -1, 3);
        }
        if (tile.isCaged())
        {
            graphics.drawImage(GameImages.cage, px, py, 3);
        }
    }
    public final int columnCenterX(int col)
    {
        return originX + emptyWidth * col + (emptyWidth >> 1);
    }
    public final int rowCenterY(int row)
    {
        return originY + emptyHeight * row + (emptyHeight >> 1);
    }
    /**
     * Advances every effect, removes finished ones, moves the slot bar, and updates the sway and
     * boost timers. Each list is walked from the end so that removing an element does not skip the
     * next one.
     */
    public final void update(int dt)
    {
        tileAnims[0].advance(dt);
        if (scoreList != null)
        {
            for (int i = scoreList.size() - 1; i >= 0; i--)
            {
                Renderable item = (Renderable)scoreList.elementAt(i);
                item.update(dt);
                if (item.isFinished())
                {
                    int payload = item.getType();
                    // Decodes the payload packed by onTileDropped(). For example, 10205 becomes
                    // 205, giving special 5 in slot 2; the slot is filled and a sound plays.
                    if (payload >= 10000)
                    {
                        payload -= 10000;
                        int colIndex = payload % 100;
                        int reward = (payload - colIndex) / 100;
                        columnStates[reward] = colIndex;
                        SoundManager.playSound(2, 0);
                    }
                    scoreList.removeElementAt(i);
                }
            }
        }
        if (particleList != null)
        {
            for (int i = particleList.size() - 1; i >= 0; i--)
            {
                Renderable item = (Renderable)particleList.elementAt(i);
                item.update(dt);
                if (item.isFinished())
                {
                    particleList.removeElementAt(i);
                }
            }
        }
        if (effectList != null)
        {
            for (int i = effectList.size() - 1; i >= 0; i--)
            {
                Renderable item = (Renderable)effectList.elementAt(i);
                item.update(dt);
                if (item.isFinished())
                {
                    int trigger = item.getType();
                    // A finished effect of type 1 ends in a spark burst where it stopped.
                    if (trigger == 1)
                    {
                        spawnBurst(item.getX(), item.getY());
                    }
                    effectList.removeElementAt(i);
                }
            }
        }
        if (overlayList != null)
        {
            for (int i = overlayList.size() - 1; i >= 0; i--)
            {
                Renderable item = (Renderable)overlayList.elementAt(i);
                item.update(dt);
                if (item.isFinished())
                {
                    int trigger = item.getType();
                    if (trigger == 1)
                    {
                        spawnBurst(item.getX(), item.getY());
                    }
                    overlayList.removeElementAt(i);
                }
            }
        }
        swayTime += dt;
        if (swayTime > 1200)
        {
            swayTime %= 1200;
        }
        // swayTime covers 0 to 1199, mapped to 0 to 179 as the sine argument. The result is scaled
        // by the amplitude and then by 1/1024.
        int phase = 180 * swayTime / 1200;
        swayOffset = MathTables.sin(phase) * swayAmplitude >> 10;
        int ms = dt;
        // Updates of 60 or more take two ticks off the boost at once instead of one.
        if (boostTimer > 0)
        {
            if (ms < 60)
            {
                boostTimer--;
                boostLevel++;
            } else
            {
                boostTimer -= 2;
                boostLevel += 2;
            }
        }
        // While progress is active the bar rises a fifth of a slot height per update until it
        // reaches barTopY. Once inactive, it waits out the 3000 countdown and then sinks by the
        // same step until it is off screen.
        if (board.getProgressState().isActive())
        {
            idleTimer = 3000;
            if (barY > barTopY)
            {
                barY -= counterHeight / 5;
                if (barY < barTopY)
                {
                    barY = barTopY;
                }
            }
        } else
        {
            idleTimer -= dt;
            if (idleTimer < 0)
            {
                idleTimer = 0;
            }
            if (idleTimer == 0 && barY < MathTables.screenHeight)
            {
                barY += counterHeight / 5;
            }
        }
    }
    /**
     * Steps each emitter by one unit and marks it stopped when its update reports true.
     */
    public final void stopParticles()
    {
        for (int i = particleSystems.length - 1; i >= 0; i--)
        {
            ParticleSystem system = particleSystems[i];
            if (system.update(1))
            {
                particleSystems[i].running = false;
            }
        }
    }
    /**
     * Starts up to four idle emitters at one point. They alternate between two emission settings
     * that differ only in the fourth and fifth arguments. Running emitters are left alone, so
     * fewer than four start when the pool is busy.
     */
    private void spawnBurst(int ox, int oy)
    {
        int spawned = 0;
        for (int i = 0; spawned <= 3 && i < particleSystems.length; i++)
        {
            ParticleSystem system = particleSystems[i];
            if (system.running)
            {
                continue;
            }
            if (spawned == 0)
            {
                particleSystems[i].reset(6, dropFrames[1]);
                particleSystems[i].emit(ox, oy, 2048, 300, 360, 15, 40, 0, 2048);
            } else
            if (spawned == 1)
            {
                particleSystems[i].reset(6, dropFrames[1]);
                particleSystems[i].emit(ox, oy, 2048, 0, 60, 15, 40, 0, 2048);
            } else
            if (spawned == 2)
            {
                particleSystems[i].reset(6, dropFrames[1]);
                particleSystems[i].emit(ox, oy, 2048, 300, 360, 15, 40, 0, 2048);
            } else
            if (spawned == 3)
            {
                particleSystems[i].reset(6, dropFrames[1]);
                particleSystems[i].emit(ox, oy, 2048, 0, 60, 15, 40, 0, 2048);
            }
            spawned++;
        }
    }
    public static int getCellHeight()
    {
        return cellHeight;
    }
    /**
     * Advances each web-dropping layer and returns true while any layer is still working. A layer
     * that reaches frame index 4 is cleared from its slot during this call.
     */
    public final boolean updateSpiders(int dt)
    {
        boolean alive = false;
        for (int i = 0; i < spiders.length; i++)
        {
            if (spiders[i] == null)
            {
                continue;
            }
            BackgroundLayer layer = spiders[i];
            boolean active;
            switch (layer.frameIndex)
            {
            case 0:
                // Falling: layerWidth acts as a velocity that grows by layerHeight*dt each step,
                // and tickCounter is the displacement. Once the displacement passes 0 the spider
                // has reached the cell.
                layer.layerWidth += layer.layerHeight * dt;
                layer.tickCounter += layer.layerWidth;
                if (layer.tickCounter > 0)
                {
                    layer.frameIndex = 1;
                }
                active = true;
                break;

            case 1:
                if (layer.tickCounter >= 0)
                {
                    if (layer.scrollSpeed != 1024)
                    {
                        layer.tickCounter = 0;
                        layer.frameIndex = 2;
                        active = true;
                    } else
                    {
                        // This step adds about -tickCounter to the velocity, pulling the spider
                        // back towards 0. dt must not be zero here. For example, tickCounter 3000
                        // and dt 50 give speed -60, which changes the velocity by -3000.
                        int speed = -layer.tickCounter / dt;
                        layer.lastY = speed;
                        layer.layerWidth += speed * dt;
                        layer.tickCounter += layer.layerWidth;
                        if (layer.tickCounter < 0)
                        {
                            // Dropping scrollSpeed below 1024 makes the next non-negative tick go
                            // to the webbing state instead of bouncing again.
                            layer.scrollSpeed /= 3;
                        }
                        active = true;
                    }
                } else
                {
                    layer.layerWidth += layer.layerHeight * dt;
                    layer.tickCounter += layer.layerWidth;
                    active = true;
                }
                break;

            case 2:
                layer.secondaryAnim.advance(dt);
                if (layer.primaryAnim.advance(dt))
                {
                    // When the spider animation finishes, the layer turns to climbing, with zero
                    // velocity and full scale. A finished piece gets the removal effect; any other
                    // piece gets the web flag and a sound.
                    layer.frameIndex = 3;
                    layer.layerWidth = 0;
                    layer.scrollSpeed = 1024;
                    if (layer.owner.board.tiles[layer.scrollX][layer.phase].isFinished())
                    {
                        layer.owner.onWebRemoved(layer.scrollX, layer.phase);
                    } else
                    {
                        SoundManager.playSound(8, 0);
                        layer.owner.board.addTileFlag(layer.scrollX, layer.phase, Piece.FLAG_WEB);
                    }
                }
                active = true;
                break;

            case 3:
                // Climbing: the velocity is reduced each step. The layer ends once it goes above
                // scrollY, its starting displacement.
                layer.layerWidth -= layer.layerHeight * dt;
                layer.tickCounter += layer.layerWidth;
                if (layer.tickCounter < layer.scrollY)
                {
                    layer.frameIndex = 4;
                }
                active = true;
                break;

            case 4:
                active = false;
                break;

            default:
                active = true;
                break;
            }
            if (!active)
            {
                spiders[i] = null;
            }
            alive |= active;
        }
        return alive;
    }
    /**
     * Reads (column, row) pairs and fills one spider slot per pair, so at most three pairs fit.
     * Cells that are finished, caged, webbed, done or holes leave their slot null.
     */
    public final void spawnSpiders(int[] indices)
    {
        int count = indices.length >> 1;
        for (int i = 0; i < count; i++)
        {
            int x = indices[i << 1];
            int y = indices[(i << 1) + 1];
            Piece tile = board.getTile(x, y);
            if (tile.isFinished() || tile.isCaged() || tile.isWebbed() || tile.isDone() || board.isHole(x, y))
            {
                spiders[i] = null;
                continue;
            }
            spiders[i] = new BackgroundLayer(this, frameA, frameB, overlayImage);
            BackgroundLayer layer = spiders[i];
            layer.scrollX = x;
            layer.phase = y;
            layer.offsetY = layer.owner.columnCenterX(x) << 10;
            layer.offsetX = layer.owner.rowCenterY(y) << 10;
            // Starting 1024 beyond the row centre's fixed-point y puts the thread end just above
            // the top of the screen. The same value is kept in scrollY as the point to climb back
            // to.
            int initial = -(layer.offsetX + 1024);
            layer.tickCounter = initial;
            layer.scrollY = initial;
            layer.frameIndex = 0;
        }
    }
    /**
     * Draws a swaying arrow at the left (0), top (1), right (2) or bottom (3) edge of the grid
     * area, using side as the frame index. The vertical extent is taken as board.width cells.
     */
    public final void drawSideLabel(Graphics graphics, int side)
    {
        int x = 0;
        int y = 0;
        switch (side)
        {
        case 0:
            x = counterFrame.frameWidth - swayOffset;
            y = originY + (board.width * emptyHeight >> 1);
            break;

        case 1:
            x = MathTables.screenWidth >> 1;
            y = counterFrame.frameWidth + swayOffset;
            break;

        case 2:
            x = MathTables.screenWidth - counterFrame.frameWidth + swayOffset;
            y = originY + (board.width * emptyHeight >> 1);
            break;

        case 3:
            x = MathTables.screenWidth >> 1;
            y = originY + board.width * emptyHeight - counterFrame.frameHeight + swayOffset;
            break;
        }
        counterFrame.draw(graphics, x, y, side, 3);
        graphics.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
    }
    public final int getBaseX()
    {
        return baseX;
    }
    /**
     * Attaches a blink animation to an ordinary piece only when it has none, its kind is 1 to 99,
     * and value is 0. A copy is used so each piece keeps its own timing.
     */
    public final void applyTileAnim(int column, int row, int value)
    {
        if (board.getTile(column, row).getTarget() != null)
        {
            return;
        }
        int kind = board.getTile(column, row).getKind();
        if (kind > 0 && kind < 100 && value == 0
            && pieceAnims[kind - 1] != null)
        {
            board.getTile(column, row).setTarget(pieceAnims[kind - 1].copy());
        }
    }
    private void drawBurstTargets(Graphics graphics)
    {
        if (scoreList != null)
        {
            for (int i = 0; i < scoreList.size(); i++)
            {
                Renderable item = (Renderable)scoreList.elementAt(i);
                item.draw(graphics);
            }
        }
    }
    /**
     * Flies the special's animation from the cell centre to the first free slot (state -2) in the
     * bar. The slot is marked -1 at once, so the next drop picks a different one.
     */
    public final void onTileDropped(int column, int row, int kind)
    {
        SpriteAnimation anim = GameImages.specAnims[kind - 100];
        int candidate = -1;
label0:
        {
            int capacity = -1;
            for (int i = 0; i < columnCount; i++)
            {
                if (columnStates[i] < -1)
                {
                    candidate = i;
                    break label0;
                }
            }

            candidate = capacity;
        }
        columnStates[candidate] = -1;
        Projectile projectile = new Projectile(anim, centerX(column), centerY(row), columnX(candidate), barCenterY(), 3, 500, -1);
        // Payload packs the counter slot and the special kind for update()
        projectile.payload = 10000 + candidate * 100 + kind - 100;
        scoreList.addElement(projectile);
    }
    /**
     * Throws blocker debris sideways, away from the middle of the board. With width 8, columns 0
     * to 3 get offsets -4 to -1 and columns 4 to 7 get 1 to 4, so none is zero. With width 6,
     * column 0 gets -3 and column 5 gets 2.
     */
    public final void onBlockerHit(int column, int row, int kind)
    {
        SpriteAnimation anim = GameImages.wallAnims[kind - 1];
        int half = board.width >> 1;
        int slot = column + 1;
        int offset = 0;
        if (half % 2 == 0)
        {
            if (slot <= half)
            {
                offset = slot - half - 1;
            } else
            {
                offset = slot - half;
            }
        } else
        {
            offset = slot - (half + 1);
        }
        int x = centerX(column);
        int y = centerY(row);
        // Launch speed is half a frame width upward and gravity is 1/17 of a frame width, both
        // times 1024.
        int velocityY = -(anim.sprite.frameWidth << 10) / 2;
        int gravity = (anim.sprite.frameWidth << 10) / 17;
        AnimatedSprite sprite = new AnimatedSprite(anim, x, y, offset << 10, velocityY, 0, gravity, 3, 2500, -1);
        particleList.addElement(sprite);
    }
    /**
     * Mode 0 plays a point animation in place; mode 1 flies it to (toX, toY) and sets payload 1,
     * so it ends in a burst. target 1 adds it to effectList, drawn above everything; any other
     * value adds it to overlayList, drawn under the pieces only in play.
     */
    public final void addEffect(int kind, int x, int y, int toX, int toY, int mode, int target)
    {
        Projectile projectile = null;
        switch (mode)
        {
        case 0:
            projectile = new Projectile(GameImages.pointAnims[kind - 1], x, y, x, y, 3, 200, 150);
            projectile.payload = 0;
            break;

        case 1:
            projectile = new Projectile(GameImages.pointAnims[kind - 1], x, y, toX, toY, 3, 400, 300);
            projectile.payload = 1;
            break;
        }
        if (target == 1)
        {
            effectList.addElement(projectile);
        } else
        {
            overlayList.addElement(projectile);
        }
    }
    public final void onClearAround(int column, int row)
    {
        int kind = board.getTile(column, row).getKind();
        int velocityY = -(GameImages.pointAnims[3].sprite.frameWidth << 10) / 10;
        // The points pop up at a quarter-piece speed under a gravity of 1, so they rise and slow.
        AnimatedSprite sprite = new AnimatedSprite(GameImages.pointAnims[kind - 1], centerX(column), centerY(row), 0, velocityY, 0, 1, 3, 1000, 2000);
        effectList.addElement(sprite);
    }
    public final StatusBar getStatusBar()
    {
        return statusBar;
    }
    public final void onTileRemoved(int column, int row)
    {
        int y = rowCenterY(row);
        int x = columnCenterX(column);
        // The end point is 1.5 screen widths across, well off the right edge, so the runner leaves
        // the screen.
        int endX = MathTables.screenWidth * 3 >> 1;
        Projectile projectile = new Projectile(GameImages.yellowRunAnim, x, y, endX, y, 3, 2000, 2005);
        effectList.addElement(projectile);
    }
    public final void resetBomb()
    {
        bombState = 0;
        bomb = null;
        bombCol = -1;
        bombRow = -1;
    }
    public final void onWebRemoved(int column, int row)
    {
        // Sparkles rise at a quarter of a frame width and fall back under gravity of a sixteenth,
        // both times 1024.
        int velocityY = -(GameImages.sparkleAnim.sprite.frameWidth << 10) >> 2;
        int gravity = (GameImages.sparkleAnim.sprite.frameWidth << 10) >> 4;
        AnimatedSprite sprite = new AnimatedSprite(GameImages.sparkleAnim, centerX(column), centerY(row), 0, velocityY, 0, gravity, 3, 2000, -1);
        // Each removal is also recorded through EventLog.tick().
        EventLog.tick();
        effectList.addElement(sprite);
    }
    public final void onCageRemoved(int column, int row)
    {
        int velocityY = -(GameImages.sparkleAnim.sprite.frameWidth << 10) >> 2;
        int gravity = (GameImages.sparkleAnim.sprite.frameWidth << 10) >> 4;
        AnimatedSprite sprite = new AnimatedSprite(GameImages.cage, centerX(column), centerY(row), 0, velocityY, 0, gravity, 3, 2000, -1);
        EventLog.tick();
        effectList.addElement(sprite);
    }
    /**
     * Only one bomb at a time: this does nothing unless the bomb is idle. The bomb starts at the
     * second status bar slot, and a random target cell is chosen now.
     */
    public final void launchBomb()
    {
        if (bombState != 0)
        {
            return;
        } else
        {
            bombState = 1;
            int[] artSeq = {
                0, 60, 1, 60, 2, 60
            };
            SpriteAnimation anim = new SpriteAnimation(GameImages.bombFrames, artSeq, true, true);
            bomb = new AnimatedSprite2(anim, 0 + statusBar.xPositions[1] + statusBar.xShifts[1], statusBar.yOffset + statusBar.yPositions[1], MathTables.introTravel, 3, 370);
            bomb.setType(2);
            bombCol = MathTables.randomInRange(0, board.width - 1);
            bombRow = MathTables.randomInRange(0, board.height - 1);
            targetX = centerX(bombCol);
            targetY = centerY(bombRow);
            return;
        }
    }
    /**
     * Returns true once the landed bomb is finished and its burst has been spawned. That state is
     * not left here, so later calls keep returning true, with a new burst each time, until
     * resetBomb().
     */
    public final boolean updateBomb(int elapsed)
    {
        switch (bombState)
        {
        case 0:
            return false;

        case 1:
            bomb.update(elapsed);
            if (bomb.isFinished())
            {
                int startX = bomb.getX();
                int startY = bomb.getY();
                int keepWaiting = bomb.getType();
                // When the first flight ends, the bomb is replaced by a fading sprite running from
                // where it stopped to the target cell centre; update(1) starts it at once.
                if (keepWaiting != 0)
                {
                    int anims[] = {
                        0, 60, 1, 60, 2, 60
                    };
                    new SpriteAnimation(GameImages.bombFrames, anims, true, true);
                    bomb = new FadingSprite(new SpriteAnimation(GameImages.bombFrames, anims, true, true), startX, startY, targetX, targetY, 3, 100, 1, 500, 300);
                    bomb.update(1);
                    bombState = 2;
                }
            }
            break;

        case 2:
            bomb.update(elapsed);
            if (bomb.isFinished())
            {
                bombState = 3;
            }
            break;

        case 3:
            // The sound is played on every call made in this state.
            SoundManager.playSound(0, 0);
            if (bomb.isFinished())
            {
                spawnBurst(bomb.getX(), bomb.getY());
                return true;
            }
            break;
        }
        return false;
    }
    /**
     * Both branches do the same thing: any rope in progress is replaced by a new one aimed at this
     * cell.
     */
    public final void startBalloon(int column, int row)
    {
        if (balloon == null)
        {
            balloon = new SpiderRope(this);
            balloon.reset(column, row);
        } else
        {
            balloon = new SpiderRope(this);
            balloon.reset(column, row);
        }
    }
    /**
     * Moves the rope left by one cell width per 500 units of elapsed time, kept in 1/1024 px. For
     * example, emptyWidth 24 and elapsed 50 subtract 2457, about 2.4 px. The segment offsets use
     * the position from before the step.
     */
    public final void updateBalloon(int elapsed)
    {
        if (balloon != null)
        {
            SpiderRope rope = balloon;
            switch (rope.stage)
            {
            default:
                break;

            case 0:
                rope.ropeSegment.update(elapsed);
                rope.bungeeSegment.update(elapsed);
                if (rope.posX > rope.endX)
                {
                    int x = rope.posX >> 10;
                    rope.posX -= elapsed * (emptyWidth << 10) / 500;
                    rope.ropeSegment.xOffset = x;
                    rope.bungeeSegment.xOffset = x;
                }
                // The rope animation loops, and the cage is released only at the end of a loop
                // once the rope has reached endX. The cage flies from the bungee's centre to the
                // cell centre.
                if (rope.ropeSegment.isFinished())
                {
                    rope.ropeSegment.reset(true);
                    if (rope.posX <= rope.endX)
                    {
                        rope.stage = 1;
                        rope.dropSprite = new Projectile(new SpriteAnimation(new FrameImage(GameImages.cage, true), MathTables.markerSequence, true, false), 
            rope.bungeeSegment.xOffset + (GameImages.cage.getWidth() >> 1), rope.bungeeSegment.yOffset + (GameImages.cage.getHeight() >> 1), rope.owner
                    .centerX(rope.column), rope.owner.centerY(rope.row), 3, 300, -1);
                    }
                }
                if (rope.bungeeSegment.isFinished())
                {
                    rope.bungeeSegment.reset(true);
                }
                break;

            case 1:
                rope.ropeSegment.update(elapsed);
                rope.dropSprite.update(elapsed);
                if (rope.dropSprite.isFinished())
                {
                    rope.stage = 2;
                    rope.ropeSegment.reset(false);
                    SoundManager.playSound(1, 0);
                    // On arrival the cell is caged, or, if its piece is already finished, the cage
                    // removal effect plays.
                    if (rope.owner.board.tiles[rope.column][rope.row].isFinished())
                    {
                        rope.owner.onCageRemoved(rope.column, rope.row);
                    } else
                    {
                        rope.owner.board.tiles[rope.column][rope.row].addFlag(Piece.FLAG_CAGE);
                    }
                }
                break;

            case 2:
                rope.ropeSegment.update(elapsed);
                rope.bungeeSegment.update(elapsed);
                // The rope keeps moving until it is half a screen width past the left edge; then
                // the rope is dropped, so noBalloon() returns true.
                if (rope.posX >> 10 > -(MathTables.screenWidth >> 1))
                {
                    int x = rope.posX >> 10;
                    rope.posX -= elapsed * (emptyWidth << 10) / 500;
                    rope.ropeSegment.xOffset = x;
                    rope.bungeeSegment.xOffset = x;
                    if (rope.ropeSegment.isFinished())
                    {
                        rope.ropeSegment.reset(true);
                    }
                    if (rope.bungeeSegment.isFinished())
                    {
                        rope.bungeeSegment.reset(true);
                    }
                } else
                {
                    rope.owner.balloon = null;
                }
                break;
            }
        }
    }
    public final boolean noBalloon()
    {
        if (balloon == null)
        {
            return true;
        } else
        {
            return false;
        }
    }
    public final boolean noSpiders()
    {
        for (int i = 0; i < spiders.length; i++)
        {
            if (spiders[i] != null)
            {
                return false;
            }
        }

        return true;
    }
    /**
     * Slot centres start at x 0; for example, slot 2 with width 20 is centred at 50.
     */
    private int columnX(int index)
    {
        return 0 + counterWidth * index + (counterWidth >> 1);
    }
    private int barCenterY()
    {
        return barY + (counterHeight >> 1);
    }
    private void drawCounters(Graphics graphics)
    {
        int slotSize = GameImages.slotImage.getWidth();
        int half = slotSize >> 1;
        for (int i = 0; i < columnCount; i++)
        {
            graphics.setClip(columnX(i) - half, barCenterY() - half, slotSize, slotSize);
            graphics.drawImage(GameImages.slotImage, columnX(i), barCenterY(), 3);
            // Free (-2) and reserved (-1) slots show only the empty slot image.
            if (columnStates[i] >= 0)
            {
                graphics.drawImage(GameImages.specImages[columnStates[i]], columnX(i), barCenterY(), 3);
            }
        }

        graphics.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
    }
    /**
     * Two rows, a watch and a star, each with a bar. The active image is clipped to
     * value*barWidth/1024; for example, 512 of an 80 px bar shows 40 px.
     */
    private void drawHUD(Graphics graphics, int x, int y, int brightness, int darkness)
    {
        int brightW = (brightness * GameImages.hudBarWidth) >> 10;
        int darkW = (darkness * GameImages.hudBarWidth) >> 10;
        int padX = GameImages.hudIconSize;
        int padY = GameImages.hudBarOffset;
        Image icon = GameImages.watch;
        Image bright = GameImages.dot;
        Image active = GameImages.dotActive;
        graphics.drawImage(icon, x, y, 20);
        graphics.drawImage(bright, x + padX, y + padY, 20);
        graphics.setClip(x + padX, 0, brightW, MathTables.screenHeight);
        graphics.drawImage(active, x + padX, y + padY, 20);
        graphics.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
        icon = GameImages.star;
        active = GameImages.starFilled;
        graphics.drawImage(icon, x, y + GameImages.hudIconSize, 20);
        graphics.drawImage(bright, x + padX, y + GameImages.hudIconSize + padY, 20);
        graphics.setClip(x + padX, 0, darkW, MathTables.screenHeight);
        graphics.drawImage(active, x + padX, y + GameImages.hudIconSize + padY, 20);
        graphics.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
    }
    /**
     * Creates one slot per objective target, all free, with the bar hidden just below the screen.
     * With no targets, the slot array is set to null and the bar positions are left unchanged.
     */
    public final void bindProgress(ObjectiveTracker tracker)
    {
        counterHeight = GameImages.slotImage.getHeight();
        counterWidth = GameImages.slotImage.getWidth();
        columnCount = tracker.getTargetCount();
        if (columnCount == 0)
        {
            columnStates = null;
            return;
        }
        columnStates = new int[columnCount];
        for (int i = 0; i < columnCount; i++)
        {
            columnStates[i] = -2;
        }

        counterX = 0;
        barY = MathTables.screenHeight;
        // The bar's shown position leaves exactly one slot height visible at the bottom.
        barTopY = MathTables.screenHeight - counterHeight;
    }
    public final boolean isCollecting()
    {
        if (state == 3)
        {
            return true;
        } else
        {
            return false;
        }
    }
    static int originYOf(Background background)
    {
        return background.originY;
    }
}
