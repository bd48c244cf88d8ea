/*
 * Loads the language list from langs.txt into three parallel vectors, one entry per accepted line.
 * It also loads the chosen language's numbered texts into Strings.strings. currentLevel holds the
 * chosen index, and getPropertySuffix turns it into a file name, falling back to "en" when the
 * index is outside the loaded list, so loadData must run before a choice can select its own file.
 * readLines supplies both loaders, and replaceTag and format fill placeholders in the loaded
 * texts.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

// Languages: the list from /res/lang/langs.txt and the texts of the chosen one.
public final class GameData {

    /**
     * Index i of all three vectors describes one language; each accepted line adds to all three,
     * so they keep the same length.
     */
    private static Vector suffixes = new Vector();
    private static Vector names = new Vector();
    private static Vector orientationTexts = new Vector();
    private static int currentLevel = 0;

    // langs.txt: one language a line, "suffix|name|wrong-orientation text"
    public static void loadData() {
        // Cleared first so a second load replaces the list instead of appending to it.
        suffixes.removeAllElements();
        names.removeAllElements();
        orientationTexts.removeAllElements();

        Vector lines = readLines("/res/lang/langs.txt");

        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int first = line.indexOf('|');
            // Skips empty lines, lines starting with '#' and lines without a bar.
            if (line.length() == 0 || line.charAt(0) == '#' || first < 0) {
                continue;
            }
            int second = line.indexOf('|', first + 1);
            // Without a second bar the rest of the line is the name and the text is empty, e.g.
            // "de|Deutsch" gives "de", "Deutsch" and "".
            if (second < 0) {
                second = line.length();
            }
            suffixes.addElement(line.substring(0, first).trim());
            names.addElement(line.substring(first + 1, second).trim());
            if (second < line.length()) {
                orientationTexts.addElement(line.substring(second + 1).trim());
            } else {
                orientationTexts.addElement("");
            }
        }
    }

    // <suffix>.txt: one text a line, "index=text", "\n" standing for a line break
    public static void loadLevel(int index) {
        // Only ids listed in the file are written, so texts the file lacks keep whatever
        // Strings.strings held before.
        currentLevel = index;

        Vector lines = readLines("/res/lang/" + getPropertySuffix() + ".txt");

        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int split = line.indexOf('=');
            // split < 1 also rejects a line that starts with '='.
            if (line.length() == 0 || line.charAt(0) == '#' || split < 1) {
                continue;
            }
            try {
                int id = Integer.parseInt(line.substring(0, split).trim());
                // Ids outside the array are skipped silently; a non-numeric id is printed and
                // skipped.
                if (id >= 0 && id < Strings.strings.length) {
                    Strings.strings[id] = unescape(line.substring(split + 1));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setCurrentLevel(int index) {
        currentLevel = index;
    }

    public static int getCurrentLevel() {
        return currentLevel;
    }

    public static int getCount() {
        return names.size();
    }

    public static String getName(int index) {
        return (String) names.elementAt(index);
    }

    public static boolean isUnlocked(int index) {
        // True for any index within the loaded list.
        return index >= 0 && index < names.size();
    }

    // a single language needs no choice
    public static boolean isReady() {
        // False for an empty list as well as for several languages.
        return names.size() == 1;
    }

    public static int itemCount() {
        return orientationTexts.size();
    }

    public static String orientationText(int index) {
        return (String) orientationTexts.elementAt(index);
    }

    public static String getPropertySuffix() {
        if (currentLevel < 0 || currentLevel >= suffixes.size()) {
            // Also the fallback before loadData has run, when the list is empty.
            return "en";
        }
        return (String) suffixes.elementAt(currentLevel);
    }

    // puts value in place of every <tag> in text
    public static String replaceTag(String text, String tag, String value) {
        if (text == null) {
            return null;
        }
        String mark = "<" + tag + ">";
        StringBuffer result = new StringBuffer();
        int start = 0;
        int found;
        // Replaces every occurrence from left to right without overlap, e.g. "<n> of <n>" with n
        // and "3" gives "3 of 3".
        while ((found = text.indexOf(mark, start)) >= 0) {
            result.append(text.substring(start, found));
            result.append(value);
            start = found + mark.length();
        }
        result.append(text.substring(start));
        return result.toString();
    }

    // puts value in place of <value> in template
    public static String format(String template, String value) {
        return replaceTag(template, "value", value);
    }

    /**
     * Only backslash-n and a double backslash are escapes: a backslash followed by n becomes a
     * line break, and two backslashes become one. Any other backslash, including a trailing one,
     * is kept as it is.
     */
    private static String unescape(String text) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\\' && i + 1 < text.length()) {
                char next = text.charAt(i + 1);
                if (next == 'n') {
                    result.append('\n');
                    i++;
                    continue;
                }
                if (next == '\\') {
                    result.append('\\');
                    i++;
                    continue;
                }
            }
            result.append(ch);
        }
        return result.toString();
    }

    // reads a UTF-8 text resource as lines, without the line ends
    private static Vector readLines(String path) {
        Vector lines = new Vector();
        InputStream is = null;
        try {
            is = lineMidlet.instance.getClass().getResourceAsStream(path);
            if (is == null) {
                System.out.println("no stream " + path);
                return lines;
            }
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            StringBuffer line = new StringBuffer();
            int ch;
            while ((ch = reader.read()) != -1) {
                if (ch == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (ch != '\r' && ch != 0xFEFF) {
                    line.append((char) ch);
                }
            }
            // Keeps a last line that has no newline; a newline at the very end adds no empty line.
            if (line.length() > 0) {
                lines.addElement(line.toString());
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }
}
