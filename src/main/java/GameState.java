import javax.microedition.lcdui.Image;

// GameState.java: global game state container — holds all runtime state for a game session
public final class GameState
{
    public static boolean soundEnabled = false;
    public static boolean paused = false;

    public static int currentLevel;
    public static int currentWorld;

    public static SaveManager saveManager;

    public static String playerName;

    public static String nameBuffer;

    public static boolean keyHeld;
    public static boolean touchHeld;
    public static String statusText;
    public static boolean hasSave = false;

    public static long frameDelay = 25;
    public static long tickDelay = frameDelay;
    public static long menuDelay = 80;
    public static long introDelay = 50;
    public static boolean introDone = false;

    public static int score = 0;
    public static int bonus = 0;
    public static int combo = 0;

    public static int stage = 0;

    public static int timerLeft = 0;
    public static int turns = 0;

    // Images
    public static Image splash = null;
    public static Image bgImage;
    public static Image logoImage;
    public static Image dotImage;
    public static Image barImage;
    public static Image starImage;
    public static Image iconImage;
    public static Image wallImage;

    public static MessageDialog messageDialog;
    public static ImageSprite okButton;
    public static ImageSprite cancelButton;
    public static MessageDialog hudDialog;
    public static ImageSprite leftArrow;
    public static ImageSprite rightArrow;
    public static int[] scoreTable;
    public static int[] levelTable;
    public static int[] timeTable;
    public static int[] starTable;
    public static int phase;
    public static int index;
    public static int mode;
    public static int count;
    public static int selected;
    public static int attempts;

    public static long startTime = 0;
    public static long timeout = 3000;

    public static boolean needsReload = false;

    public static boolean dirty = false;

    public static int page = 0;
    public static boolean visible = true;
    public static boolean active = true;

    public static int pressCount = 0;

    public static Image pauseImage;

    public static int rowCount = 0;

    public static Image iconA = null;

    public static Image iconB = null;

    public static int playerIndex;

    public static int colCount = 0;
    public static Image starsImage;

    public static ImageSprite helpButton;
    public static ImageSprite exitButton;

    public static ImageSprite retryButton;
    public static ImageSprite nextButton;
    public static ImageSprite prevButton;
    public static ImageSprite playButton;
    public static ImageSprite menuButton;

    public static ImageSprite soundButton;
    public static ImageSprite musicButton;

    public static ScrollPanel helpPanel;

    public static ImageSprite okIcon;

    public static ScrollPanel listPanel;

    public static ImageSprite lockIcon;
    public static ImageSprite unlockIcon;
    public static MessageDialog introDialog;

    public static ImageSprite tileA;
    public static ImageSprite tileB;
    public static MessageDialog winDialog;

    public static ImageSprite loseIcon;
    public static ImageSprite pointerIcon;
    public static MessageDialog pauseDialog;

    public static ImageSprite hintIcon;
    public static ImageSprite hintIconAlt;
    public static MessageDialog gameOverDialog;

    public static ImageSprite scoreIcon;
    public static ImageSprite timeIcon;
    public static ImageSprite starIcon;

    public static NinePatch[] ninePatches;
    public static int tileCount;
    public static int tileIndex;
    public static boolean bonusActive;

    public static boolean gameOver = false;
    public static int lastKey = -1;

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
