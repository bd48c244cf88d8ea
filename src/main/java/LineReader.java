/*
 * Reads one line byte by byte, casting each byte to a char and dropping carriage returns; returns
 * an empty string at end of stream and null on an IOException.
 */
import java.io.IOException;
import java.io.InputStream;

public final class LineReader {
    public static String readLine(InputStream input) {
        StringBuffer buffer = new StringBuffer();

        try {
            int ch;
            while ((ch = input.read()) != '\n' && ch != -1) {
                if (ch != '\r') {
                    buffer.append((char) ch);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return buffer.toString();
    }
}
