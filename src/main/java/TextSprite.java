import javax.microedition.lcdui.Graphics;

// Text that slides linearly from a start to an end position.
public final class TextSprite implements Renderable
{
    int xFixed;
    int yFixed;
    private int type;
    private int startX, startY;
    private int endX, endY;
    private int duration;
    private int elapsed;
    private int delay;
    String text;
    TextRenderer font;
    public int anchor;

    // Uses a TOP|HCENTER anchor and a 500 ms duration; the last two ints are ignored.
    public TextSprite(String str, TextRenderer renderer, int x, int y,
                      int durX, int durY, int unused1, int unused2) {
        // durX and durY are the end position in pixels. 500 becomes the duration.
        this(str, renderer, x, y, durX, durY,
             Graphics.TOP | Graphics.HCENTER, 500, 0);
    }

    // Sets text, font, start and end positions in fixed point, duration, anchor, delay=0.
    private TextSprite(String str, TextRenderer renderer, int x, int y,
                       int endXPos, int endYPos, int anchor, int duration, int unused) {
        this.text = str;
        this.font = renderer;
        // The position starts at the start point until the first update.
        this.xFixed = this.startX = x << 10;
        this.yFixed = this.startY = y << 10;
        this.endX = endXPos << 10;
        this.endY = endYPos << 10;
        this.duration = duration;
        this.anchor = anchor;
        this.delay = 0;
    }

    // Waits out the delay, then interpolates the position by elapsed / duration.
    public final void update(int time) {
        // Time spent in the delay does not count toward elapsed.
        if (this.delay > 0) {
            this.delay -= time;
            return;
        }
        this.elapsed += time;
        int prog = this.elapsed;
        // prog is clamped so the text stops at the end while elapsed keeps growing for isFinished.
        // Example: from -240 to 120 px, 250 of 500 ms gives -60 px.
        if (prog > this.duration) {
            prog = this.duration;
        }
        int range = this.endX - this.startX;
        this.xFixed = this.startX + range * prog / this.duration;
        range = this.endY - this.startY;
        this.yFixed = this.startY + range * prog / this.duration;
    }

    public final void draw(Graphics g) {
        this.font.drawString(g, this.text, this.xFixed >> 10, this.yFixed >> 10, this.anchor);
    }

    public final boolean isFinished() {
        // Strict check: at elapsed == duration the text is not yet finished.
        if (this.elapsed > this.duration) return true;
        return false;
    }

    public final int getType() { return this.type; }
    public final void setType(int v) { this.type = v; }

    // Current position in pixels.
    public final int getX() { return this.xFixed >> 10; }
    public final int getY() { return this.yFixed >> 10; }
}
