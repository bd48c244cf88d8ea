/*
 * Global screen size, a shared random generator, and integer sine and cosine scaled by 1024,
 * alongside a set of integer tables. setScreenSize has to run before any code reads screenWidth or
 * screenHeight, including static initialisers such as Piece.maxStep. initRandom has to run before
 * randomInRange, since random stays null until then.
 */
import java.util.Random;

public final class MathTables {

    public static final int[] palette = {0xA2CEFF, 0x5BBBD4, 0xABCFFF};

    public static final boolean[] flags = {true, false, true};

    /**
     * Zero until setScreenSize is called.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static java.util.Random random;

    public static void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Both bounds are inclusive: min 2 and max 5 call nextInt(4), giving 0..3, then add 2 for
     * 2..5. max must be at least min, or nextInt rejects the bound.
     */
    public static int randomInRange(int min, int max) {
        return random.nextInt(max + 1 - min) + min;
    }

    /**
     * Seeded from the current time, so each run gets a different sequence.
     */
    public static void initRandom() {
        random = new java.util.Random(System.currentTimeMillis());
    }

    public static boolean enabled = true;

    // Sine of 0..90 degrees, scaled by 1024.
    private static int[] sinTable = {
             0,  18,  36,  54,  71,  89,  107,  125,
           143, 160, 178, 195, 213, 230, 248, 265, 282, 299, 316,
           333, 350, 367, 384, 400, 416, 433, 449, 465, 481, 496,
           512, 527, 543, 558, 573, 587, 602, 616, 630, 644, 658,
           672, 685, 698, 711, 724, 737, 749, 761, 773, 784, 796,
           807, 818, 828, 839, 849, 859, 868, 878, 887, 896, 904,
           912, 920, 928, 935, 943, 949, 956, 962, 968, 974, 979,
           984, 989, 994, 998, 1002, 1005, 1008, 1011, 1014, 1016,
           1018, 1020, 1022, 1023, 1023, 1024, 1024};

    public static final int[] pointTable = {
             0, 300, 1,
           300, 2, 500, 3, 300, 4, 2000, 3, 300, 2, 300, 1,
           300, 0, 500};

    public static final int[] stepTable = {
             0,  90, 1,
            90,  2, 120, 3, 90, 4, 90, 5, 90};

    public static final int[] pulseTimes = {
        0, 200, 1, 300, 0, 200};

    public static final int[] yellowDelay = {
        0, 90, 1, 90, 2, 90, 3, 90, 4, 90, 5, 90};

    public static final int[] brickBlinkDelay = {
        0, 100, 1, 100, 2, 100, 3, 100, 4, 100, 5, 100};

    public static final int[] slowTimes = {
        0, 100, 1, 100, 2, 100, 3, 100, 4, 100, 5, 100};

    public static final int[] pieceSequence = {
        0, 100, 1, 100, 2, 100, 3, 100, 4, 100, 5, 100};

    public static int[] purpleClockDelay = {
        0, 80, 1, 80, 2, 80, 3, 80, 4, 80, 5, 80, 6, 80, 5, 80, 4, 80, 3, 80, 2, 80, 1, 80};

    public static int[] greenDelay = {
        0, 80, 1, 80, 2, 80, 3, 80, 4, 80, 5, 80, 4, 50, 3, 50, 2, 50, 1, 50, 0, 50, 5, 50, 4, 50, 3, 50, 2, 50, 1, 50, 0, 50};

    public static int[] purpleDelay = {
        0, 30, 1, 70, 2, 70, 2, 60, 3, 50, 3, 60, 4, 110};

    public static int[] purpleFlashDelay = {
        0, 30, 1, 70, 2, 70, 3, 60, 4, 50, 5, 60, 6, 110};

    public static final int[] introTravel = {
        60, 0, 20, 130, 0, 20, 200, 0, 15, 260, 0, -10, 310, 0, -37, 370, 0, -71};

    public static int[] blueDelay = {
        0, 70, 1, 70, 2, 70, 3, 70, 4, 70, 5, 70, 6, 70};

    public static final int[] pauseDelay = {0, 4000, 1, 70, 2, 78, 3, 65, 4, 80, 3, 70, 2, 78, 1, 65, 2, 80, 3, 80, 4, 80};

    public static final int[] balloonDelay = {0, 500};

    public static final int[] balloonStep = {
        0, 0, 0, 100, 0, 0, 150, 0, -1, 200, 0, -2, 250, 0, -3, 350, 0, -4, 400, 0, -3, 450, 0, -2, 500, 0, -1};

    public static final int[] markerSequence = {
        0, 500};

    public static final int[] cageStep = {
        0, -2, 0, 100, -2, -4, 150, -1, -7, 200, 0, -9, 250, 0, -13, 350, 0, -9, 400, 0, -7, 450, -1, -4, 500, -2, 0};

    public static final int[] fastTimes = {
        5, 300};

    public static final int[] redBodyDelay = {
        4, 100, 4, 60, 4, 70, 4, 70, 5, 70, 5, 70};

    public static final int[] redArmsDelay = {
        5, 100, 4, 60, 3, 70, 2, 70, 1, 70, 0, 70};

    public static final int[] cageDelay = {
        0, 100};

    public static final int[][] frameTable = {
        {0, 100}, {1, 100}, {2, 100}, {3, 100}};

    /**
     * Reduces the angle to 0..359, picks the quadrant and mirrors the index into the 91-entry
     * table: the second and fourth quadrants use 90 minus the remainder, and the third and fourth
     * are negated. For example sin(-30) becomes 330, quadrant 3, index 30, giving -512; sin(90)
     * lands in quadrant 1 with index 90, giving 1024.
     */
    public static final int sin(int angle) {
        // Negative angles are lifted by 360 per call until non-negative, so very large negative
        // inputs recurse many times.
        if (angle < 0) {
            return sin(angle + 360);
        }
        int quadrant;
        int idx;
        if (((quadrant = (angle = angle % 360) / 90) == 0 && (idx = angle % 90) < 90) || (quadrant == 1 && (idx = 90 - (angle % 90)) > 0)) {
            return sinTable[idx];
        }
        if ((quadrant == 2 && (idx = angle % 90) < 90) || (quadrant == 3 && (idx = 90 - (angle % 90)) > 0)) {
            return -sinTable[idx];
        }
        return 0;
    }

    /**
     * Shifts the angle by a quarter turn: cos(60) is sin(150), index 90-60=30, giving 512.
     */
    public static final int cos(int angle) {
        return sin(angle + 90);
    }
}
