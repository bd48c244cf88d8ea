/*
 * Loads three line-based text resources from the menu folder under MainCanvas.resPath into public
 * static fields that other code reads as shared settings. Each loader reads its values in a fixed
 * order, one per line through LineReader. Integers are parsed with Integer.parseInt, booleans are
 * read by comparing the line to "true", and each run of three lines for red, green and blue is
 * packed into one 0xRRGGBB int. Fields keep their initializer values until a loader runs. Any
 * exception is caught inside the loader and does not reach the caller. Only loadMenuConfig records
 * success, in menuLoaded, and it also writes the menu background color into GameState.
 */
import java.io.InputStream;

public final class MenuConfig {

    public static int menuColor;
    public static boolean menuEnabled = true;
    public static int menuSelectColor;
    public static int menuBorderColor;
    public static int menuFillColor;
    public static int menuPadding;
    public static int menuBorderWidth;
    public static boolean menuBold;
    public static int menuHighlightColor;
    public static int menuShadowColor;
    public static boolean menuLoaded = false;
    public static int menuOffsetX = 0;
    public static int menuOffsetY = 0;
    public static int menuSpacing = 0;
    public static int menuIconSize = 0;

    /**
     * Defaults that stay in effect until loadPupConfig assigns them, including any field it does
     * not reach before a failure.
     */
    public static int pupItemCount = 4;
    public static int pupTextColor = 0x111111;
    public static int pupSelectColor = 0x111111;
    public static int pupBorderColor = 0xEEEEEE;
    public static int pupBackColor = 0xFFFFFF;

    /**
     * Defaults for the bar settings, replaced only by the fields loadBarConfig parses before any
     * failure.
     */
    public static int barLength = 3;
    public static int barSegments = 3;
    public static int barColorFill = 0xFF00FF;
    public static int barColorEmpty = 0xF0F0F0;
    public static int barColorFrame = 0xFF00FF;
    public static int barColorBright = 0xFFFF00;
    public static boolean barShowText = false;

    /**
     * Expects 31 lines in this order: three for the menu color, the enabled flag, three each for
     * the select, border and fill colors, border width, padding, the bold flag, three each for the
     * highlight and shadow colors, two ignored numbers, three for the background color, then
     * offset X, offset Y, spacing and icon size.
     */
    public static void loadMenuConfig() {
        InputStream is = lineMidlet.instance.getClass()
                .getResourceAsStream(MainCanvas.resPath + "/menu" + "/menu.mnucfg");
        try {
            int pixel = 0;
            // Each component is shifted into its byte and added, so r=255, g=128, b=0 gives
            // 0xFF8000; later colors use the same packing written with separate variables.
            pixel += Integer.parseInt(LineReader.readLine(is)) << 16;
            pixel += Integer.parseInt(LineReader.readLine(is)) << 8;
            pixel += Integer.parseInt(LineReader.readLine(is));
            menuColor = pixel;

            // String.equals is case-sensitive, so any text other than exactly "true", such as
            // "True" or "1", yields false.
            menuEnabled = LineReader.readLine(is).equals("true");

            int r = Integer.parseInt(LineReader.readLine(is));
            int g = Integer.parseInt(LineReader.readLine(is));
            int b = Integer.parseInt(LineReader.readLine(is));
            // The parts are added, not masked, so each component is expected to be 0–255; a larger
            // value carries into the neighbouring channel.
            pixel = (r << 16) + (g << 8) + b;
            menuSelectColor = pixel;

            r = Integer.parseInt(LineReader.readLine(is));
            g = Integer.parseInt(LineReader.readLine(is));
            b = Integer.parseInt(LineReader.readLine(is));
            pixel = (r << 16) + (g << 8) + b;
            menuBorderColor = pixel;

            r = Integer.parseInt(LineReader.readLine(is));
            g = Integer.parseInt(LineReader.readLine(is));
            b = Integer.parseInt(LineReader.readLine(is));
            pixel = (r << 16) + (g << 8) + b;
            menuFillColor = pixel;

            menuBorderWidth = Integer.parseInt(LineReader.readLine(is));
            menuPadding = Integer.parseInt(LineReader.readLine(is));
            menuBold = LineReader.readLine(is).equals("true");

            r = Integer.parseInt(LineReader.readLine(is));
            g = Integer.parseInt(LineReader.readLine(is));
            b = Integer.parseInt(LineReader.readLine(is));
            pixel = (r << 16) + (g << 8) + b;
            menuHighlightColor = pixel;

            r = Integer.parseInt(LineReader.readLine(is));
            g = Integer.parseInt(LineReader.readLine(is));
            b = Integer.parseInt(LineReader.readLine(is));
            pixel = (r << 16) + (g << 8) + b;
            menuShadowColor = pixel;

            // two values read and discarded
            Integer.parseInt(LineReader.readLine(is));
            // Both lines are still parsed so that the following fields stay on their own lines,
            // and a non-numeric value here aborts the rest of the load.
            Integer.parseInt(LineReader.readLine(is));

            // background color kept in GameState
            r = Integer.parseInt(LineReader.readLine(is));
            g = Integer.parseInt(LineReader.readLine(is));
            b = Integer.parseInt(LineReader.readLine(is));
            pixel = (r << 16) + (g << 8) + b;
            // This color is stored in GameState, not in this class, so code that reads menu colors
            // must look there for the background.
            GameState.menuBackColor = pixel;

            menuOffsetX = Integer.parseInt(LineReader.readLine(is));
            menuOffsetY = Integer.parseInt(LineReader.readLine(is));
            menuSpacing = Integer.parseInt(LineReader.readLine(is));
            menuIconSize = Integer.parseInt(LineReader.readLine(is));

            // The stream is closed only on this success path.
            is.close();
            // Set only after all 31 lines have parsed. Fields are assigned as each group parses,
            // so after a failure the earlier fields hold new values while later ones keep their
            // previous ones.
            menuLoaded = true;
        } catch (Exception e) {
            menuLoaded = false;
        }
    }

    /**
     * Expects 13 lines: the item count, then three lines each for the text, select, border and
     * background colors.
     */
    public static void loadPupConfig() {
        InputStream is = lineMidlet.instance.getClass()
                .getResourceAsStream(MainCanvas.resPath + "/menu" + "/pup.pupcfg");
        try {
            pupItemCount = Integer.parseInt(LineReader.readLine(is));

            int pixel = 0;
            int r = Integer.parseInt(LineReader.readLine(is));
            int g = Integer.parseInt(LineReader.readLine(is));
            int b = Integer.parseInt(LineReader.readLine(is));
            pixel = (r << 16) + (g << 8) + b;
            pupTextColor = pixel;

            r = Integer.parseInt(LineReader.readLine(is));
            g = Integer.parseInt(LineReader.readLine(is));
            b = Integer.parseInt(LineReader.readLine(is));
            pixel = (r << 16) + (g << 8) + b;
            pupSelectColor = pixel;

            r = Integer.parseInt(LineReader.readLine(is));
            g = Integer.parseInt(LineReader.readLine(is));
            b = Integer.parseInt(LineReader.readLine(is));
            pixel = (r << 16) + (g << 8) + b;
            pupBorderColor = pixel;

            r = Integer.parseInt(LineReader.readLine(is));
            g = Integer.parseInt(LineReader.readLine(is));
            b = Integer.parseInt(LineReader.readLine(is));
            pixel = (r << 16) + (g << 8) + b;
            pupBackColor = pixel;

            is.close();
        } catch (Exception e) {
            // Returns without any success flag, so a caller cannot tell a partial load from a full
            // one. Fields assigned before the failure keep their new values.
            return;
        }
    }

    /**
     * Expects 15 lines: length, segment count, three lines each for the fill, empty, frame and
     * bright colors, then the show-text flag.
     */
    public static void loadBarConfig() {
        InputStream is = lineMidlet.instance.getClass()
                .getResourceAsStream(MainCanvas.resPath + "/menu" + "/lbar.barcfg");
        try {
            barLength = Integer.parseInt(LineReader.readLine(is));
            barSegments = Integer.parseInt(LineReader.readLine(is));

            int pixel = 0;
            int r = Integer.parseInt(LineReader.readLine(is));
            int g = Integer.parseInt(LineReader.readLine(is));
            int b = Integer.parseInt(LineReader.readLine(is));
            pixel = (r << 16) + (g << 8) + b;
            barColorFill = pixel;

            r = Integer.parseInt(LineReader.readLine(is));
            g = Integer.parseInt(LineReader.readLine(is));
            b = Integer.parseInt(LineReader.readLine(is));
            pixel = (r << 16) + (g << 8) + b;
            barColorEmpty = pixel;

            r = Integer.parseInt(LineReader.readLine(is));
            g = Integer.parseInt(LineReader.readLine(is));
            b = Integer.parseInt(LineReader.readLine(is));
            pixel = (r << 16) + (g << 8) + b;
            barColorFrame = pixel;

            r = Integer.parseInt(LineReader.readLine(is));
            g = Integer.parseInt(LineReader.readLine(is));
            b = Integer.parseInt(LineReader.readLine(is));
            pixel = (r << 16) + (g << 8) + b;
            barColorBright = pixel;

            // As in the other loaders, only the exact text "true" turns this on.
            barShowText = LineReader.readLine(is).equals("true");

            is.close();
        } catch (Exception e) {
            return;
        }
    }
}
