/*
 * A thin wrapper around one BitmapFont built from a group name. Every method forwards to fontData,
 * so drawing, encoding, wrapping and measuring all use that one font.
 */
import javax.microedition.lcdui.Graphics;

// Text renderer that delegates to a bitmap font.
final class TextRenderer {
    BitmapFont fontData;

    public TextRenderer(String group) {
        fontData = new BitmapFont(group);
    }

    public final byte[] encodeText(String str) {
        return fontData.encodeText(str);
    }

    public final int drawPacked(Graphics g, byte[] bytes, int x, int y, int w, int h, int a, int align) {
        return fontData.renderText(g, bytes, x, y, w, h, a, align);
    }

    /**
     * The last argument is passed through unchanged; TextSprite passes its anchor here.
     */
    public final int drawString(Graphics g, String str, int x, int y, int maxW) {
        return fontData.drawTextMeasured(g, str, x, y, maxW);
    }

    // Draws at TOP|LEFT; the int argument and the flag are ignored.
    public final int drawStringTop(Graphics g, String str, int x, int y, int unused, boolean flag) {
        return fontData.drawText(g, str, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final int drawStringAligned(Graphics g, String str, int x, int y, int a, int anchor) {
        return fontData.drawWrappedText(g, str, x, y, a, anchor);
    }

    public final int wrapText(byte[] bytes, int maxW) {
        return fontData.wrapText(bytes, maxW);
    }

    /**
     * This returns the pixel width fontData measures for str; GameController measures "WW" to
     * space its HUD text.
     */
    public final int measureString(String str) {
        return fontData.measureWidth(str);
    }

    public final int measureStringAt(String str, int maxW) {
        return fontData.wrapTextLines(str, maxW);
    }
}
