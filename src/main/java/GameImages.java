/*
 * Keeps every game and menu picture in static fields, filled by a set of load methods, each of
 * which loads one group. Most loaders catch and drop any exception, so a resource that fails
 * leaves its field, or the rest of its array, null. Other classes read these fields directly.
 * GameHud needs loadBrickSprites, loadButtons and loadSummary to have run, and SpiderRope needs
 * loadBalloon. loadStrip finds tiles and objects by trying numbered file names until one is
 * missing, and it records the theme it loaded.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

// GameImages.java: game image loader — loads all sprites, animations, and bitmap fonts from resources
public final class GameImages
{
    public static Image logo;
    public static Image snowflake;
    public static Image dot;
    public static Image dotActive;
    public static Image starFilled;
    public static Image sleepFrame;
    public static Image sleepMeter;

    public static Image watch;
    public static Image star;

    public static int hudIconSize;
    public static int hudBarOffset;
    public static int hudBarWidth;
    public static Image[] frameImagesA;
    public static Image[] frameRed;
    public static Image[] frameGreen;
    private static Image[] framePurple;
    private static Image[] frameYellow;
    public static Image[] frameGray;

    public static Image[] frameShadow;
    public static Image[] dotImages;

    public static Image lvlOk;
    public static Image lvlBlock;

    public static TextRenderer largeFont;
    public static TextRenderer smallFont;
    public static TextRenderer font;
    public static TextRenderer textRenderer;
    public static TextRenderer titleFont;
    public static FrameImage[] wakeFrames;
    public static FrameImage[] sleepFrames;
    public static Image[] brickFade;

    public static Image[] brickBlink;

    public static Image[] icons;

    public static Image[] backdropImages;

    public static Image[] wallImages;
    public static Image occluder;

    public static Image starLarge;
    public static Image sparkImage;

    public static Image[] specImages;
    public static SpriteAnimation[] specAnims;

    public static SpriteAnimation[] wallAnims;

    public static Image p0Image;

    // spider
    public static Image ropeImage;
    public static Image bungeeRope;
    public static Image bungee;

    public static Image balloonBody;
    public static Image cage;

    public static Image arrowSheet;

    //powerups
    public static SpriteAnimation[] purpleAnims; //click
    public static SpriteAnimation[] greenAnims; //clap
    public static SpriteAnimation[] yellowAnims; // yellow walk
    public static SpriteAnimation[] redAnims; //body
    public static SpriteAnimation[] blueAnims; //stamp
    public static FrameImage bombFrames;
    public static SpriteAnimation yellowRunAnim;

    public static SpriteAnimation[] pointAnims;
    public static SpriteAnimation sparkleAnim;

    public static ImageSprite[] buttonSprites;
    public static Image[] buttonImages;

    private static Vector tileImages;

    public static Image levelDot;
    public static Image levelDotActive;

    private static Vector objectImages;

    private static int tileWidth;
    private static int tileHeight;

    public static Image starsImage;
    public static int starsWidth;
    public static int starsHeight;

    public static Image slotImage;
    public static Image lockImage;
    public static Image blockImage;
    public static SpriteAnimation chainAnim;
    public static Image obj2Image;
    public static SpriteAnimation obj2Anim;

    /**
     * Stays -1 until loadStrip finishes for some theme.
     */
    private static int themeIndex = -1;

    // summary
    public static SpriteAnimation starAnim;
    public static Image buttonImage;
    public static Image summaryTimeOn;
    public static Image cursorImage;

    public static void loadBricks()
    {
        try
        {
            // The walls share one try block, so a failure on wall 1 leaves walls 1 and 2 null.
            wallImages = new Image[3];
            wallAnims = new SpriteAnimation[3];

            for (int i = 0; i < 3; i++)
            {
                wallImages[i] = MainCanvas.loadImage("/gfxgame/bricks/wall" + i + ".png");
                int[] delay = {0, 1000};
                wallAnims[i] = new SpriteAnimation(new FrameImage(wallImages[i]), delay, true, false);
            }
        }
        catch (Exception ex)
        {
            // ignored
        }
    }

    public static void loadStars()
    {
        try
        {
            starLarge = MainCanvas.loadImage("/gfxgame/stars/s_l.png");
            sparkImage = MainCanvas.loadImage("/gfxgame/stars/s_s.png");

            int[] delay =
            {
                0, 80,
                1, 80,
                2, 80
            };

            new SpriteAnimation(new FrameImage(starLarge), delay, true, true);
        }
        catch (Exception ex)
        {
            // ignored
        }
    }

    public static void loadBackground(int level)
    {
        try
        {
            if (!SoundManager.noBackdrops)
            {
                // Folders are numbered from 1, so level 0 reads "/gfxgame/bgrounds/1/". Slot 0
                // gets bg.png and slots 1 to 4 get obj0 to obj3. When noBackdrops is set,
                // backdropImages keeps whatever it held before.
                String directory = "/gfxgame/bgrounds/" + (level + 1) + "/";
                backdropImages = new Image[5];
                backdropImages[0] = MainCanvas.loadImage(directory + "bg.png");
                for (int i = 0; i < backdropImages.length - 1; i++)
                {
                    backdropImages[i + 1] = MainCanvas.loadImage(directory + "obj" + i + ".png");
                }
            }
        }
        catch (Exception ex)
        {
            // ignored
        }
    }

    public static void loadBrickSprites()
    {
        brickFade = new Image[5];

        specImages = new Image[28];
        specAnims = new SpriteAnimation[28];

        try
        {
            // The fade images, the 28 special images, occluder and p0 all share one try block: the
            // first failure skips everything after it in the block.
            for (int i = 0; i < 5; i++)
            {
                brickFade[i] = MainCanvas.loadImage("/gfxgame/bricks/fade/b" + i + ".png");
            }

            // animation
            int[] delay =
            {
                0, 100
            };

            for (int i = 0; i < 28; i++)
            {
                specImages[i] = MainCanvas.loadImage("/gfxgame/bricks/spec/s" + i + ".png");

                // Images 26 and 27 get a five-step timing table; every other special image gets
                // the single-step table. GameHud uses image 26 for its pause button.
                if (i != 27 && i != 26)
                {
                    specAnims[i] = new SpriteAnimation(new FrameImage(specImages[i]), delay, true, false);
                }
                else
                {
                    int[] delayC =
                    {
                        0, 70,
                        1, 70,
                        2, 78,
                        3, 65,
                        4, 80
                    };

                    specAnims[i] = new SpriteAnimation(new FrameImage(specImages[i]), delayC, true, false);
                }
            }

            occluder = MainCanvas.loadImage("/gfxgame/bricks/occ.png");
            p0Image = MainCanvas.loadImage("/gfxgame/bricks/p0.png");
        }
        catch (Exception ex)
        {
            // ignored
        }

        // Each blink image has its own try block, so one missing file does not stop the others.
        brickBlink = new Image[5];
        pointAnims = new SpriteAnimation[5];

        for (int i = 0; i < 5; i++)
        {
            try
            {
                brickBlink[i] = MainCanvas.loadImage("/gfxgame/bricks/blink/b" + i + ".png");
            }
            catch (Exception ex)
            {
                // ignored
            }
        }

        // These animations are built from the fade images together with the blink delay table;
        // each one gets its own try block.
        for (int i = 0; i < 5; i++)
        {
            try
            {
                FrameImage deactivatedNode = new FrameImage(brickFade[i]);
                pointAnims[i] = new SpriteAnimation(deactivatedNode, MathTables.brickBlinkDelay, false, false);
            }
            catch (Exception ex)
            {
                // ignored
            }
        }

        try
        {
            slotImage = MainCanvas.loadImage("/gfxgame/bricks/slot.png");
        }
        catch (Exception ex)
        {
            // ignored
        }
    }

    public static void loadButtons()
    {
        // Only three sprites exist for five images; images 3 and 4 get no sprite. The ImageSprite
        // constructor stores the index 0 to 2 in width and 28 in height.
        buttonSprites = new ImageSprite[3];
        buttonImages = new Image[5];

        try
        {
            buttonImages[0] = MainCanvas.loadImage("/gfxmenu/lvlselect/b_ret.png");
            buttonSprites[0] = new ImageSprite(buttonImages[0], 0, 28);

            buttonImages[1] = MainCanvas.loadImage("/gfxmenu/lvlselect/b_men.png");
            buttonSprites[1] = new ImageSprite(buttonImages[1], 1, 28);

            buttonImages[2] = MainCanvas.loadImage("/gfxmenu/lvlselect/b_cont.png");
            buttonSprites[2] = new ImageSprite(buttonImages[2], 2, 28);

            buttonImages[3] = MainCanvas.loadImage("/gfxmenu/lvlselect/b_ff.png");
            buttonImages[4] = MainCanvas.loadImage("/gfxmenu/lvlselect/b_back.png");

            // If any load above throws, this loop is skipped and the later sprites stay null.
            for (int i = 0; i < 3; i++)
            {
                buttonSprites[i].setVisible(true);
            }
        }
        catch (Exception ex)
        {
            // ignored
        }
    }

    public static void loadPowerUps()
    {
        //powerups
        purpleAnims = new SpriteAnimation[3];
        // Unlike most loaders, this one has no try block. Optional sprites are tested with
        // isLoaded, and the matching slot is set to null when the file is absent.
        FrameImage purpleClick = new FrameImage("/gfxgame/bricks/pup/purple_click.png");
        purpleAnims[0] = new SpriteAnimation(purpleClick, MathTables.purpleDelay, true, false);

        // purple click flash
        FrameImage frame;
        if ((frame = new FrameImage("/gfxgame/bricks/pup/purple_click_flash.png")).isLoaded())
        {
            purpleAnims[1] = new SpriteAnimation(frame, MathTables.purpleFlashDelay, true, false);
        }
        else
        {
            // alternative: no flash sprite
            purpleAnims[1] = null;
        }

        // the clock face
        if ((frame = new FrameImage("/gfxgame/bricks/pup/purple_clock.png")).isLoaded())
        {
            purpleAnims[2] = new SpriteAnimation(frame, MathTables.purpleClockDelay, true, false);
        }
        else
        {
            // alternative: no clock sprite
            purpleAnims[2] = null;
        }

        //==== green
        greenAnims = new SpriteAnimation[1];
        FrameImage greenClapFrame = new FrameImage("/gfxgame/bricks/pup/green_clap.png");
        greenAnims[0] = new SpriteAnimation(greenClapFrame, MathTables.greenDelay, true, false);

        //===yellow
        yellowAnims = new SpriteAnimation[1];
        FrameImage yellowWalkFrame = new FrameImage("/gfxgame/bricks/pup/yellow_walk.png");
        yellowAnims[0] = new SpriteAnimation(yellowWalkFrame, MathTables.yellowDelay, true, false);

        // run animation
        FrameImage yellowRunFrame = new FrameImage("/gfxgame/bricks/pup/yellow_run.png");
        // Uses the same delay table as the walk animation, but passes true for the last flag where
        // the walk passes false.
        yellowRunAnim = new SpriteAnimation(yellowRunFrame, MathTables.yellowDelay, true, true);

        // red body
        redAnims = new SpriteAnimation[3];
        FrameImage redBodyFrame = new FrameImage("/gfxgame/bricks/pup/red_body.png");
        redAnims[0] = new SpriteAnimation(redBodyFrame, MathTables.redBodyDelay, true, false);

        //red arms (optional)
        FrameImage redArmsFrame;
        if ((redArmsFrame = new FrameImage("/gfxgame/bricks/pup/red_arms.png")).isLoaded())
        {
            redAnims[1] = new SpriteAnimation(redArmsFrame, MathTables.redArmsDelay, true, false);
        }
        else
        {
            // alternative: no arms sprite
            redAnims[1] = null;
        }

        //red bomb sprite
        bombFrames =  new FrameImage("/gfxgame/bricks/pup/red_bomb.png");
        // The bomb is kept only as bombFrames; its animation slot is always null.
        redAnims[2] = null;

        //blue stamp
        blueAnims = new SpriteAnimation[3];
        FrameImage blueStampFrame = new FrameImage("/gfxgame/bricks/pup/blue_stamp.png");
        // Only slot 0 of the three blue slots is filled.
        blueAnims[0] = new SpriteAnimation(blueStampFrame, MathTables.blueDelay, true, false);
    }

    public static void loadSpider()
    {
        try
        {
            ropeImage = MainCanvas.loadImage("/gfxgame/spider/rope.png");
            bungeeRope = MainCanvas.loadImage("/gfxgame/spider/bungee_rope.png");
            bungee = MainCanvas.loadImage("/gfxgame/spider/bungee.png");
        }
        catch (Exception ex)
        {
            // ignored
        }

        // This animation is built outside the try block, so it is created even when bungeeRope
        // failed to load.
        int[] counter =
        {
            3,
            1000
        };

        sparkleAnim = new SpriteAnimation(new FrameImage(bungeeRope), counter, true, true);
    }

    public static void loadArrows()
    {
        try
        {
            arrowSheet = MainCanvas.loadImage("/gfxgame/bricks/arrows.png");
        }
        catch (Exception ex)
        {
            // ignored
        }
    }

    public static void loadWakeFrames()
    {
        // These frames are built from paths, with no try block and no isLoaded check.
        wakeFrames = new FrameImage[5];
        for (int i = 0; i < 5; i++)
        {
            wakeFrames[i] = new FrameImage("/gfxgame/bricks/wake/wk" + i + ".png");
        }
    }

    public static void loadSleepFrames()
    {
        sleepFrames = new FrameImage[5];
        for (int i = 0; i < 5; i++)
        {
            sleepFrames[i] = new FrameImage("/gfxgame/bricks/sleep/slp" + i + ".png");
        }
    }

    public static void loadFont()
    {
        // All five font fields point at one renderer loaded from one font under
        // MainCanvas.resPath, so changing one affects them all.
        TextRenderer gameFont = new TextRenderer(MainCanvas.resPath + "/fonts" + "/f_l_blue");
        textRenderer = smallFont = largeFont = titleFont = font = gameFont;
    }

    public static void loadDots()
    {
        // Slot 0 is the "on" dot and slot 1 the "off" dot.
        dotImages         = new Image[2];
        dotImages[0]      = MainCanvas.loadImage("/gfxmenu/lvlselect/dot_on.png");
        dotImages[1]      = MainCanvas.loadImage("/gfxmenu/lvlselect/dot_off.png");
        lvlOk             = MainCanvas.loadImage("/gfxmenu/lvlselect/but_lvlok.png");
        lvlBlock          = MainCanvas.loadImage("/gfxmenu/lvlselect/but_lvlblk.png");
    }

    public static void loadWorlds()
    {
        icons = new Image[3];
        // world1 to world3 go into slots 0 to 2.
        for (int i = 1; i <= 3; i++)
        {
            icons[i - 1] = MainCanvas.loadImage("/gfxmenu/lvlselect/world" + i + ".png");
        }
    }

    public static void loadFrames()
    {
        frameImagesA = new Image[8];
        frameRed = new Image[8];
        frameGreen = new Image[8];
        framePurple = new Image[8];
        frameYellow = new Image[8];
        frameGray = new Image[8];

        // Shadow has nine slots: frames 0 to 7 as for every colour, plus frame_c at index 8.
        frameShadow = new Image[9];

        for (int i = 0; i < 8; i++)
        {
            frameImagesA[i] = MainCanvas.loadImage("/gfx/frame/blue/frame_" + i + ".png");
            frameRed[i]    = MainCanvas.loadImage("/gfx/frame/red/frame_" + i + ".png");
            frameGreen[i]  = MainCanvas.loadImage("/gfx/frame/green/frame_" + i + ".png");
            framePurple[i] = MainCanvas.loadImage("/gfx/frame/purple/frame_" + i + ".png");
            frameYellow[i] = MainCanvas.loadImage("/gfx/frame/yellow/frame_" + i + ".png");
            frameGray[i]   = MainCanvas.loadImage("/gfx/frame/gray/frame_" + i + ".png");

            frameShadow[i] = MainCanvas.loadImage("/gfx/frame/shadow/frame_" + i + ".png");
        }

        frameShadow[8] = MainCanvas.loadImage("/gfx/frame/shadow/frame_c.png");
    }

    public static void loadBalloon()
    {
        balloonBody = MainCanvas.loadImage("/gfxgame/baloon/body.png");
        cage = MainCanvas.loadImage("/gfxgame/baloon/cage.png");
    }

    public static void loadBar()
    {
        dot = MainCanvas.loadImage("/gfxgame/bar/time_empty.png");
        dotActive = MainCanvas.loadImage("/gfxgame/bar/time_filled.png");

        starFilled = MainCanvas.loadImage("/gfxgame/bar/star_filled.png");
        watch = MainCanvas.loadImage("/gfxgame/bar/watch.png");
        star = MainCanvas.loadImage("/gfxgame/bar/star.png");

        // bar height
        if (watch != null)
        {
            // The bar height follows the watch icon, falling back to the filled time dot when the
            // watch image is missing.
            hudIconSize = watch.getHeight();
        }
        else
        {
            hudIconSize = dotActive.getHeight();
        }

        // Centres the empty dot inside the icon height: with a 16-pixel icon and a 10-pixel dot
        // the offset is (16 - 10) >> 1 = 3.
        hudBarOffset = (hudIconSize - dot.getHeight()) >> 1;
        hudBarWidth = dot.getWidth();

        sleepFrame = MainCanvas.loadImage("/gfxgame/bar/slp_frame.png");
        sleepMeter = MainCanvas.loadImage("/gfxgame/bar/slp_meter.png");
    }

    public static void loadStarsIcon()
    {
        // Loads the generic stars image only once; loadStrip later replaces it with the version
        // for its theme.
        if (starsImage == null)
        {
            starsImage = MainCanvas.loadImage("/gfxmenu/lvlselect/2/stars.png");
            starsWidth = starsImage.getWidth();
            starsHeight = starsImage.getHeight();
        }
    }

    public static void loadStrip(int theme)
    {
        tileImages = new Vector();
        objectImages = new Vector();
        // tiles
        Image image;

        int tileNumber = 0;
        boolean foundTiles;

        // Tries tile0, tile1 and so on, stopping at the first null: if tile0 and tile1 exist, the
        // loop ends with two tiles. tileWidth and tileHeight come from the last tile loaded.
        do
        {
            foundTiles = false;

            if ((image = MainCanvas.loadImage("/gfxmenu/lvlselect/" + theme + "/tile" + tileNumber + ".png")) != null)
            {
                tileWidth = image.getWidth();
                tileHeight = image.getHeight();

                tileImages.addElement(image);

                foundTiles = true;
                tileNumber++;
            }
        }
        while (foundTiles);

        levelDot                = MainCanvas.loadImage("/gfxmenu/lvlselect/" + theme + "/dot.png");
        levelDotActive          = MainCanvas.loadImage("/gfxmenu/lvlselect/" + theme + "/dot_active.png");


        int objectNumber = 0;
        boolean foundObject;

        do
        {
            foundObject = false;

            // Objects are counted the same way, from obj0 to the first missing number.
            if ((image = MainCanvas.loadImage("/gfxmenu/lvlselect/" + theme + "/obj" + objectNumber + ".png")) != null)
            {
                objectImages.addElement(image);

                foundObject = true;
                objectNumber++;
            }
        }
        while (foundObject);

        // The theme folder must contain stars.png, because its size is read straight away.
        starsImage = MainCanvas.loadImage("/gfxmenu/lvlselect/" + theme + "/stars.png");
        starsWidth = starsImage.getWidth();
        starsHeight = starsImage.getHeight();

        // Set last, so themeIndex only changes after the theme's images have loaded.
        themeIndex = theme;
    }

    public static int getThemeIndex()
    {
        return themeIndex;
    }

    public static int getTileWidth()
    {
        return tileWidth;
    }

    public static int getTileHeight()
    {
        return tileHeight;
    }

    // Always returns the first loaded tile
    public static Image getTile(int tile)
    {
        if (tileImages == null)
        {
            return null;
        }

        // Returns null before any strip is loaded or when the theme has no tile0.
        if (tileImages.size() <= 0)
        {
            return null;
        }

        Image tileImage;

        return (tileImage = (Image) tileImages.elementAt(0));
    }

    public static Image getObject(int object)
    {
        if (objectImages == null)
        {
            return null;
        }

        // Returns null for an index at or past the number of objects found.
        if (objectImages.size() <= object)
        {
            return null;
        }

        Image objectImage;

        return (objectImage = (Image) objectImages.elementAt(object));
    }

    public static int getObjectHeight(int object)
    {
        Image image;

        // A missing object counts as height 0.
        if ((image = getObject(object)) != null)
        {
            return image.getHeight();
        }

        return 0;
    }

    public static void loadSummary()
    {
        // GameHud centres its fill target on this image's width.
        cursorImage = MainCanvas.loadImage("/gfxmenu/summary/time_bar_off.png");
        summaryTimeOn = MainCanvas.loadImage("/gfxmenu/summary/time_bar_on.png");
        buttonImage = MainCanvas.loadImage("/gfxmenu/summary/stars.png");

        // on
        Image star = MainCanvas.loadImage("/gfxmenu/summary/stars_on.png");

        int[] counter =
        {
            0, 50,
            1, 50,
            2, 50,
            3, 50
        };

        // A four-step star animation; GameHud copies it once for each star.
        starAnim = new SpriteAnimation(new FrameImage(star), counter, true, false);
    }
}
