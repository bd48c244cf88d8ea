/*
 * Holds global state for the session as public static fields that screens and loaders read and
 * write directly. It covers orientation and sound flags, frame timing, splash and buy settings,
 * and scroll state. It also keeps shared images, dialogs with their yes and no sprites, and
 * nine-patch frames. Snowfall is kept as parallel per-flake arrays, and sound resources as a table
 * of paths plus loop flags.
 */
import javax.microedition.lcdui.Image;

// GameState.java: global game state container — holds all runtime state for a game session
public final class GameState
{
    public static boolean wrongOrientation = false;
    public static boolean soundOn = false;

    public static int pausedScreenId;
    public static int topMargin;

    public static SaveManager saveManager;

    public static String playerName;

    public static String buyLabel;

    public static boolean scrolling;
    public static boolean openUrlOnExit;
    public static String pendingUrl;
    public static boolean buyInMenu = false;

    /**
     * Frame timing values are plain longs; minFrameDelay is set from frameDelay's initial 25,
     * because static fields are initialised in the order they are written.
     */
    public static long frameDelay = 25;
    public static long minFrameDelay = frameDelay;
    public static long maxFrameDelay = 80;
    public static long frameTime = 50;
    public static boolean splashStarted = false;

    public static int headerHeight = 0;
    public static int topHeight = 0;
    public static int backHalfHeight = 0;

    public static int screenId = 0;

    public static int bottomHeight = 0;
    public static int viewHeight = 0;

    // Images
    public static Image splashImage = null;
    public static Image barBgImage;
    public static Image headerImage;
    public static Image backImage;
    public static Image barImage;
    public static Image arrowsImage;
    public static Image buttonsImage;
    public static Image menuArrows;

    public static MessageDialog dialog;
    public static ImageSprite dialogYes;
    public static ImageSprite dialogNo;
    public static MessageDialog resetDialog;
    public static ImageSprite resetYes;
    public static ImageSprite resetNo;
    /**
     * Parallel arrays indexed by flake number, alongside snowCount, snowSpread and snowMaxSpeed.
     */
    public static int[] snowX;
    public static int[] snowY;
    public static int[] snowAngle;
    public static int[] snowSpeed;
    public static int barWidth;
    public static int splashIndex;
    public static int progressPercent;
    public static int snowCount;
    public static int soundIndex;
    public static int bgColor;

    public static long splashStartTime = 0;
    /**
     * The splash length, measured from splashStartTime.
     */
    public static long splashDuration = 3000;

    public static boolean buyOnExit = false;

    public static boolean buyEnabled = false;

    public static int scrollPos = 0;
    public static boolean visible = true;
    public static boolean active = true;

    public static int scrollLimit = 0;

    public static Image pauseImage;

    public static int snowSpread = 0;

    public static Image yesImage = null;

    public static Image noImage = null;

    public static int menuBackColor;

    public static int snowMaxSpeed = 0;
    public static Image menuBack;
    public static Image tileImage;

    public static ImageSprite helpIcon;
    public static ImageSprite homeIcon;

    public static ImageSprite summaryIcon;
    public static ImageSprite dialogIcon;
    public static ImageSprite listBackIcon;
    public static ImageSprite extraBackIcon;
    public static ImageSprite menuIcon;

    public static ImageSprite yesButton;
    public static ImageSprite noButton;

    public static ScrollPanel helpPanel;

    public static ImageSprite optionsIcon;

    public static ScrollPanel aboutPanel;

    public static ImageSprite quitYes;
    public static ImageSprite quitNo;
    public static MessageDialog quitDialog;

    public static ImageSprite optYes;
    public static ImageSprite optNo;
    public static MessageDialog optDialog;

    public static ImageSprite exitYes;
    public static ImageSprite exitNo;
    public static MessageDialog exitDialog;

    public static ImageSprite confirmYes;
    public static ImageSprite confirmNo;
    public static MessageDialog confirmDialog;

    public static ImageSprite aboutIcon;
    public static ImageSprite backIcon;
    public static ImageSprite pauseIcon;

    /**
     * GameHud reads the tile sizes of entries 2 and 6 for button placement and for its slide
     * floor.
     */
    public static NinePatch[] ninePatches;
    public static int speedStep;
    public static int styleFlags;
    public static boolean hasBuyUrl;

    public static boolean unlockAll = false;
    /**
     * -1 until a music index is chosen.
     */
    public static int musicIndex = -1;

    /**
     * Paths are given without a file extension; the index into this array is the sound index.
     */
    public static String[] soundPaths =
    {
        "/res/snd/sfx/bomb",
        "/res/snd/sfx/falling_cage",
        "/res/snd/sfx/jeweldrop",
        "/res/snd/sfx/m1",
        "/res/snd/sfx/m2",
        "/res/snd/sfx/m3",
        "/res/snd/sfx/match",
        "/res/snd/sfx/sparkling",
        "/res/snd/sfx/tie",
        "/res/snd/sfx/destroy1",
        "/res/snd/sfx/wake",
    };

    /**
     * Loop flags looked up by sound index; the only false entries are at indexes 3 to 5, the same
     * slots as the m1 to m3 paths.
     */
    public static boolean[] soundLoops =
    {
        true,
        true,
        true,
        false,
        false,
        false,
        true,
        true,
        true,
        true,
        true,
        true,
    };
}
