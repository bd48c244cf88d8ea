/*
 * Runs the overlay shown over a level: it places three buttons, keeps text effects and a sliding
 * offset moving, and turns taps or soft keys into button commands. The constructor sets the button
 * x positions from the screen width and builds the pause animation. It builds the star animations
 * only when the level is complete, and reads the three star time limits from EventLog.
 * updateEffects is called once per frame with the elapsed time. paint and selectOption must agree
 * on which button sits at which soft key.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// GameHud.java: game HUD manager — handles visual stats display
public final class GameHud
{
    StatusBar controller;
    boolean levelComplete;

    int score;

    long timeLeft;

    int stage;

    int timeLimit;

    Vector effects;

    // x positions of the three buttons
    private int leftX;
    private int centerX;
    private int rightX;

    SpriteAnimation pauseButton;
    private SpriteAnimation[] starAnims;

    int stripHeight;

    int[] stripOffsets;

    int rowY;
    int fillTarget;
    int ruleY;
    int cursorHeight;
    int buttonWidth;
    int progress;
    int progressMax;
    int stripY;

    Projectile[] buttons;
    SpriteAnimation[] buttonFrames;
    int[] timeLimits;
    boolean[] buttonPressed;
    ParticleSystem particles;
    FrameImage sparkFrame;

    int slideOffset;
    int elapsed;

    int stripY2;
    int stripHeight2;
    int fillX;

    public GameHud(boolean levelComplete, int level, StatusBar statusBar)
    {
        this.levelComplete = levelComplete;
        this.controller = statusBar;

        stage = 0;

        timeLimit = 600;
        effects = new Vector();

        // x positions of the three buttons
        leftX   = MathTables.screenWidth / 6;
        // With a 240-pixel screen the buttons sit at x = 40, 120 and 200, the middles of the left
        // sixth, the centre and the right sixth.
        centerX = MathTables.screenWidth >> 1;
        rightX  = MathTables.screenWidth * 5 / 6;

        // specImages is only filled by GameImages.loadBrickSprites, so that loader has to run
        // before a HUD is built.
        pauseButton = new SpriteAnimation(new FrameImage(GameImages.specImages[26]), MathTables.pauseDelay, true, true);

        if (levelComplete)
        {
            // One star animation per star, each copied from GameImages.starAnim, so loadSummary
            // must have run first; when the level is not complete starAnims stays null.
            starAnims = new SpriteAnimation[3];
            for (int i = 0; i < 3; i++)
            {
                starAnims[i] = GameImages.starAnim.copy();
            }
        }

        // centered x in fixed point
        fillTarget = (MathTables.screenWidth - GameImages.cursorImage.getWidth()) >> 1 << 10;

        // time limits for each of the three stars
        timeLimits = new int[3];
        // Slots 0 to 2 hold the limits for one, two and three stars; the long result is cast to
        // int.
        timeLimits[0] = (int) EventLog.getTimeLimit(1);
        timeLimits[1] = (int) EventLog.getTimeLimit(2);
        timeLimits[2] = (int) EventLog.getTimeLimit(3);

        buttonPressed = new boolean[3];
        buttonPressed[0] = false;
        buttonPressed[1] = false;
        buttonPressed[2] = false;
    }

    public final boolean updateEffects(int dt)
    {
        // Set to true when at least one effect reports finished, not only when all of them do;
        // finished effects stay in the vector.
        boolean allDone = false;

        if (effects != null)
        {
            // Runs from the last index down to 0 over the effects vector.
            for (int i = effects.size() - 1; i >= 0; i--)
            {
                TextSprite normalText = (TextSprite) effects.elementAt(i);
                normalText.update(dt);

                if (normalText.isFinished())
                {
                    allDone = true;
                }
            }
        }

        // slideOffset is in 10-bit fixed point and its floor is two tiles of nine-patch 6. It
        // moves one screen width every 300 ms: with a 240-pixel screen and dt = 30 it drops by
        // 240*1024*30/300 = 24576, which is 24 pixels.
        if (slideOffset > (GameState.ninePatches[6].getTileSize() << 10) << 1)
        {
            slideOffset -= dt * (MathTables.screenWidth << 10) / 300;
        }
        else
        {
            // Clamps to the floor once it is reached, so the offset never ends below two tiles.
            slideOffset = (GameState.ninePatches[6].getTileSize() << 10) << 1;
        }

        return allDone;
    }

    public final void paint(Graphics g, int yOffset)
    {
        int translatedY = yOffset;

        // Touch layout: buttons at the three column positions, raised by the tile size of
        // nine-patch 2.
        if (!SoundManager.keypadOnly)
        {
            GameImages.buttonSprites[0].draw(g, leftX, (translatedY + MathTables.screenHeight) - GameState.ninePatches[2].getTileSize(), Graphics.HCENTER | Graphics.BOTTOM);
            GameImages.buttonSprites[1].draw(g, centerX, (translatedY + MathTables.screenHeight) - GameState.ninePatches[2].getTileSize(), Graphics.HCENTER | Graphics.BOTTOM);

            if (levelComplete)
            {
                GameImages.buttonSprites[2].draw(g, rightX, (translatedY + MathTables.screenHeight) - GameState.ninePatches[2].getTileSize(), Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
        else
        {
            // Keypad layout: the menu button is on the left soft key, and the right soft key shows
            // either the return button or the continue button, depending on levelComplete.
            if (!levelComplete)
            {
                GameImages.buttonSprites[0].draw(g, MathTables.screenWidth - SoundManager.softKeyInset, translatedY + MathTables.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            }

            GameImages.buttonSprites[1].draw(g, SoundManager.softKeyInset, translatedY + MathTables.screenHeight, Graphics.LEFT | Graphics.BOTTOM);

            if (levelComplete)
            {
                GameImages.buttonSprites[2].draw(g, MathTables.screenWidth - SoundManager.softKeyInset, translatedY + MathTables.screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
            }
        }
    }

    public final void selectOption(int pointerId)
    {
        // Pointer 0 always dispatches the menu button, which matches the left soft key in paint.
        // Any other id dispatches continue when the level is complete and return when it is not.
        if (levelComplete)
        {
            if (pointerId == 0)
            {
                ImageSprite btn = GameImages.buttonSprites[1];
                MenuController.dispatchCommand(btn);
            }
            else
            {
                ImageSprite btn = GameImages.buttonSprites[2];
                MenuController.dispatchCommand(btn);
            }
        }
        else
        {
            if (pointerId == 0)
            {
                ImageSprite btn = GameImages.buttonSprites[1];
                MenuController.dispatchCommand(btn);
            }
            else
            {
                ImageSprite btn = GameImages.buttonSprites[0];
                MenuController.dispatchCommand(btn);
            }
        }
    }
}
