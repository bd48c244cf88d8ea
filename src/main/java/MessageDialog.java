/*
 * Draws a text box sized as a percentage of the screen width, with optional image buttons.
 * configure stores screen size, font and colours in shared statics and must run before any dialog
 * is built. The constructor wraps and measures the text once. paint draws the frame, either the
 * NinePatch or a stepped gradient border, then the centred text and the buttons. Simple mode puts
 * the buttons inside the box rather than at the screen corners.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageDialog {
    private static boolean simpleMode;
    private static int screenWidth;
    private static int screenHeight;
    private static int colorEnd;
    private static int colorStart;
    private static int fillColor;
    private static int padding;
    private static int gradientSteps;
    private static TextRenderer fontRenderer;
    private static boolean finished;
    private static NinePatch renderer;
    private byte[] textBytes;
    int totalHeight;
    private int textWidth;
    private int contentWidth;
    private int offsetX;
    private int textHeight;
    ImageSprite primaryButton;
    ImageSprite secondaryButton;
    private int drawnWidth;
    private int drawnHeight;
    /**
     * Read by each constructor, so a change affects only dialogs built afterwards.
     */
    private static int widthPercent = 75;

    public static void setWidthPercent(int percent) {
        widthPercent = percent;
    }

    public static void configure(int screenWidth, int screenHeight, TextRenderer fontRenderer, int fillColor, int colorStart, int colorEnd, int padding, int gradientSteps, boolean simpleMode, NinePatch renderer, boolean finished) {
        MessageDialog.screenWidth = screenWidth;
        MessageDialog.screenHeight = screenHeight;
        MessageDialog.simpleMode = simpleMode;
        MessageDialog.fontRenderer = fontRenderer;
        MessageDialog.colorEnd = colorEnd;
        MessageDialog.colorStart = colorStart;
        MessageDialog.fillColor = fillColor;
        MessageDialog.padding = padding;
        MessageDialog.gradientSteps = gradientSteps;
        MessageDialog.finished = finished;
        MessageDialog.renderer = renderer;
    }

    /**
     * A null text leaves every field at its default. Example with a 240-pixel screen, 75 percent
     * and 16-pixel lines: the box is 180 wide at x 30, and text wraps at 180 - 32 = 148, leaving
     * one line height of margin on each side.
     */
    public MessageDialog(String text, ImageSprite primaryButton, ImageSprite secondaryButton) {
        if (text == null) {
            return;
        }
        if (!simpleMode) {
            this.contentWidth = screenWidth * widthPercent / 100;
            this.textWidth = screenWidth * widthPercent / 100 - (fontRenderer.fontData.getLineHeight() << 1);
            this.textHeight = fontRenderer.measureStringAt(text, this.textWidth);
            this.offsetX = screenWidth * (100 - widthPercent) / 100 >> 1;
            this.textBytes = fontRenderer.encodeText(text);
            fontRenderer.wrapText(this.textBytes, this.textWidth);
            // One line of padding above and below the text.
            this.totalHeight = 2 * fontRenderer.fontData.getLineHeight() + this.textHeight;
            this.primaryButton = primaryButton;
            this.secondaryButton = secondaryButton;
        } else {
            this.contentWidth = screenWidth * widthPercent / 100;
            this.textWidth = screenWidth * widthPercent / 100 - (fontRenderer.fontData.getLineHeight() << 1);
            this.textHeight = fontRenderer.measureStringAt(text, this.textWidth);
            this.offsetX = screenWidth * (100 - widthPercent) / 100 >> 1;
            this.textBytes = fontRenderer.encodeText(text);
            fontRenderer.wrapText(this.textBytes, this.textWidth);
            this.primaryButton = primaryButton;
            this.secondaryButton = secondaryButton;
            int buttonHeight = 0;
            if (this.primaryButton != null) {
                buttonHeight = this.primaryButton.image.getHeight();
            }
            // Simple mode adds a third line and half the primary button's height to leave room for
            // the buttons inside the box.
            this.totalHeight = 3 * fontRenderer.fontData.getLineHeight() + (buttonHeight >> 1) + this.textHeight;
        }
        if (finished) {
            this.drawnWidth = 0;
            this.drawnHeight = 0;
        } else {
            this.drawnWidth = screenWidth;
            this.drawnHeight = screenHeight;
        }
    }

    public final void paint(Graphics g, int y, boolean withButtons) {
        ClipUtil.setClip(g, 0, 0, screenWidth, screenHeight);
        if (finished) {
            if (this.drawnWidth < screenWidth) {
                this.drawnWidth += screenWidth / 11;
                if (this.drawnWidth > screenWidth) {
                    this.drawnWidth = screenWidth;
                }
            }
            if (this.drawnHeight < screenHeight) {
                this.drawnHeight += screenHeight / 11;
                if (this.drawnHeight > screenHeight) {
                    this.drawnHeight = screenHeight;
                }
            }
        }
        if (renderer != null) {
            renderer.draw(g, this.offsetX, y, this.contentWidth, this.totalHeight);
        } else {
            drawGradientBox(g, this.offsetX, y, this.contentWidth, this.totalHeight, gradientSteps, colorStart, colorEnd, fillColor);
        }
        ClipUtil.setClip(g, 0, 0, screenWidth, screenHeight);
        // Text starts one line below y, centred on the screen with anchor 17, HCENTER | TOP.
        int textY = y + fontRenderer.fontData.getLineHeight();
        fontRenderer.drawPacked(g, this.textBytes, screenWidth >> 1, textY, this.contentWidth, this.totalHeight, 0, 17);
        if (!simpleMode) {
            if (this.primaryButton != null) {
                this.primaryButton.setVisible(true);
                // Anchors 36 and 40 are BOTTOM | LEFT and BOTTOM | RIGHT, pinning the buttons to
                // the bottom screen corners, inset by softKeyInset.
                this.primaryButton.draw(g, SoundManager.softKeyInset, screenHeight, 36);
            }
            if (this.secondaryButton != null) {
                this.secondaryButton.setVisible(true);
                this.secondaryButton.draw(g, screenWidth - SoundManager.softKeyInset, screenHeight, 40);
            }
        } else {
            if (this.primaryButton != null) {
                this.primaryButton.setVisible(true);
                // Buttons are centred at one third and two thirds of the box width, one line below
                // the end of the text.
                this.primaryButton.draw(g, this.offsetX + this.contentWidth / 3, y + this.textHeight + (fontRenderer.fontData.getLineHeight() << 1), 17);
            }
            if (this.secondaryButton != null) {
                this.secondaryButton.setVisible(true);
                this.secondaryButton.draw(g, this.offsetX + (this.contentWidth << 1) / 3, y + this.textHeight + (fontRenderer.fontData.getLineHeight() << 1), 17);
            }
        }
    }

    // Draws a frame fading from startColor toward endColor over the given steps, then fills the box.
    private static void drawGradientBox(Graphics g, int x, int y, int w, int h, int steps, int startColor, int endColor, int boxColor) {
        // Channels are fixed point scaled by 256, so small per-step differences survive the
        // division; steps must be positive, being the divisor. Rings are drawn from the outermost,
        // i = steps, inward, and each shows one pixel wide once the next covers its inside. Red
        // from 200 to 100 over 4 steps gives a step of 6400, an outer ring of red 100 and an
        // innermost ring of 175. The box colour then fills the inside.
        int startR = (startColor >> 16 & 0xff) << 8;
        int startG = (startColor >> 8 & 0xff) << 8;
        int startB = (startColor & 0xff) << 8;
        int endR = (endColor >> 16 & 0xff) << 8;
        int endG = (endColor >> 8 & 0xff) << 8;
        int endB = (endColor & 0xff) << 8;
        int stepR = (startR - endR) / steps;
        int stepG = (startG - endG) / steps;
        int stepB = (startB - endB) / steps;
        for (int i = steps; i > 0; i--) {
            g.setColor((startR - i * stepR >> 8 << 16) + (startG - i * stepG >> 8 << 8) + (startB - i * stepB >> 8));
            g.fillRect(x - i, y - i, w + (i << 1), h + (i << 1));
        }
        g.setColor(boxColor);
        g.fillRect(x, y, w, h);
    }
}
