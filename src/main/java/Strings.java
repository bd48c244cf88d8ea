/**
 * Shared table of 317 text entries, looked up by index.
 */
public final class Strings {
    public static String[] strings = new String[317];
}
