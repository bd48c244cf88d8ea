/*
 * Loads one level's record from a text resource on demand and caches the parsed arrays in static
 * fields shared by all three getters. Each getter calls load first, which skips parsing when the
 * requested world/level index is already cached. The returned arrays are therefore shared, and
 * they are replaced when a different level is loaded. load reads up to the wanted line, splits it
 * on ';', and builds the layout, blocker and rule arrays with split, parseInts and parseDigits.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

// Level data: /res/levels.txt holds one line per level (world 0 level 0 first, '#' lines skipped):
// W,H ; slot0..slot4,seconds,spiderSeconds,spidersPerWave,balloonSeconds ; flag rows ; blocker rows ; rule ; rule ...
// Rows are '/'-separated groups of W digits; a rule is a comma list of ints.
public final class LevelData {
    /**
     * -1 marks that nothing has been loaded yet.
     */
    private static int loadedIndex = -1;
    private static int[][] layout;
    private static int[][] blockerGrid;
    private static int[][] goalRule;

    // {W,H}, {slots, time and hazard settings}, then the cell flags of each row.
    public static int[][] getLayout(int world, int level) {
        load(world, level);
        return layout;
    }

    // Blocker lives, [y][x].
    public static int[][] getBlockerGrid(int world, int level) {
        load(world, level);
        return blockerGrid;
    }

    // {rule count}, then one rule per row.
    public static int[][] getGoalRule(int world, int level) {
        load(world, level);
        return goalRule;
    }

    private static void load(int world, int level) {
        // Each world spans 21 line slots, so world 1 level 3 maps to index 24.
        int index = world * 21 + level;
        if (index == loadedIndex) {
            return;
        }
        InputStream is = lineMidlet.instance.getClass().getResourceAsStream("/res/levels.txt");
        String line = "";
        int count = -1;
        // count starts at -1, so the first counted line becomes 0 and the loop stops on the
        // index-th counted line.
        while (count < index) {
            line = LineReader.readLine(is);
            // Empty lines are counted as level lines; only lines starting with '#' are skipped.
            if (line.length() == 0 || line.charAt(0) != '#') {
                count++;
            }
        }
        try {
            is.close();
        } catch (IOException e) {
        }
        String[] fields = split(line, ';');
        int[] size = parseInts(fields[0]);
        String[] flagRows = split(fields[2], '/');
        String[] blockerRows = split(fields[3], '/');
        // Two header rows precede the H flag rows, so with H=3 layout has 5 rows.
        layout = new int[2 + size[1]][];
        layout[0] = size;
        layout[1] = parseInts(fields[1]);
        blockerGrid = new int[size[1]][];
        for (int y = 0; y < size[1]; y++) {
            layout[2 + y] = parseDigits(flagRows[y]);
            blockerGrid[y] = parseDigits(blockerRows[y]);
        }
        // Fields 0 to 3 are fixed, so there are fields.length-4 rules. Row 0 holds that count and
        // field i goes to row i-3. For example, 6 fields give a count of 2 in rows 1 and 2.
        goalRule = new int[fields.length - 3][];
        goalRule[0] = new int[] {fields.length - 4};
        for (int i = 4; i < fields.length; i++) {
            goalRule[i - 3] = parseInts(fields[i]);
        }
        // The index is recorded only after the whole line has been parsed.
        loadedIndex = index;
    }

    private static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        // Each part is trimmed; a trailing separator yields a final empty part, and text with no
        // separator yields one part.
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, end).trim());
            start = end + 1;
        }
        parts.addElement(text.substring(start).trim());
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    private static int[] parseInts(String text) {
        String[] parts = split(text, ',');
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Integer.parseInt throws NumberFormatException on an empty or non-numeric part, such
            // as the middle of "1,,2".
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    private static int[] parseDigits(String text) {
        int[] values = new int[text.length()];
        for (int i = 0; i < values.length; i++) {
            // Each character becomes its offset from '0'; a non-digit character gives a value
            // outside 0..9 instead of an error.
            values[i] = text.charAt(i) - '0';
        }
        return values;
    }
}
