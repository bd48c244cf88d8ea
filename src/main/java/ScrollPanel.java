/*
 * Shows wrapped text in a clipped viewport that scrolls vertically, with a scroll bar when the
 * text is at least as tall as the view and a corner image marking more text above or below.
 * Scrolling is a velocity in 1/32 pixels: scrollUp, scrollDown and onDrag set it. Each paint
 * applies velocity >> 5 through applyScroll and then decays it toward zero, so paint must run
 * every frame. Separately, scrollBy slides the whole panel in from the right.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollPanel implements InputListener {

    private Image cornerImage;
    ProgressBar scrollBar;
    private TextRenderer content;
    private int textHeight;
    private int viewHeight;
    private int gap;
    private int halfCorner;
    private boolean smooth;
    private byte[] textBytes;
    private int scrollOffset;
    private int textWidth;
    private NinePatch frame;
    private int lastX;
    private int lastY;
    private int slideOffset;
    TouchDispatcher dispatcher;
    int scale = 0x400;
    private int velocity = 0;

    public ScrollPanel(int panelWidth, int panelHeight, int gap, Image corner, String label, TextRenderer txtRenderer, ProgressBar scroller, NinePatch frame) {
        this.frame = frame;

        this.slideOffset = 300;
        if (label == null || txtRenderer == null) {
            return;
        }
        this.content = txtRenderer;
        if (corner == null) {
            this.viewHeight = panelHeight;
            this.halfCorner = 0;
        } else {
            this.cornerImage = corner;
            // The corner image height is taken out of the view, and half of it becomes the margin
            // above the text, leaving the other half below.
            this.viewHeight = panelHeight - this.cornerImage.getHeight();
            this.halfCorner = this.cornerImage.getHeight() >> 1;
        }
        this.textHeight = this.content.measureStringAt(label, panelWidth - gap);
        this.textWidth = panelWidth - gap;
        this.textBytes = this.content.encodeText(label);
        this.content.wrapText(this.textBytes, this.textWidth);
        this.scrollOffset = 0;
        this.scrollBar = scroller;
        this.gap = gap;
        this.scrollBar.setRange(0, this.textHeight, this.viewHeight);
        this.scrollBar.setProgress(0);
        this.smooth = true;
    }

    private void applyScroll(int delta) {
        // Text that fits needs no scrolling; otherwise the offset is clamped to
        // 0..textHeight-viewHeight, so textHeight 300 in a 100-pixel view stops at 200.
        if (this.textHeight < this.viewHeight) {
            return;
        }
        this.scrollOffset += delta;
        if (this.scrollOffset <= 0) {
            this.scrollOffset = 0;
        } else if (this.scrollOffset > this.textHeight - this.viewHeight) {
            this.scrollOffset = this.textHeight - this.viewHeight;
        }
        this.scrollBar.setProgress(this.scrollOffset);
    }

    public final void scrollUp() {
        if (this.smooth) {
            // With scale 0x400 a 160-pixel view gives velocity -320; paint then scrolls 10, 9,
            // ..., 1 pixels over ten frames, 55 in all, as the velocity drops by 32 a frame.
            this.velocity = -((this.viewHeight >> 4) * this.scale << 5 >> 10);
        } else {
            applyScroll(-this.viewHeight / 2);
        }
    }

    public final void scrollDown() {
        if (this.smooth) {
            this.velocity = (this.viewHeight >> 4) * this.scale << 5 >> 10;
        } else {
            applyScroll(-this.viewHeight / 2);
        }
    }

    public final void paint(Graphics g, int x, int y) {
        applyScroll(this.velocity >> 5);
        // The panel re-registers with dispatcher on every paint, so dispatcher must be set
        // beforehand.
        this.dispatcher.addHandler(this);
        this.lastX = x;
        this.lastY = y;
        // slideOffset 300 places the panel one screen width right of x; on a 240-wide screen, 150
        // shifts it by 120.
        int offsetX = x + (this.slideOffset * MathTables.screenWidth / 300);
        ClipUtil.setClip(g, offsetX, y + this.halfCorner, this.textWidth, this.viewHeight);
        if (this.textHeight >= this.viewHeight) {
            if (this.frame != null) {
                this.frame.draw(g, offsetX + (this.frame.getTileSize() >> 1), y + (this.frame.getTileSize() >> 1), this.textWidth - this.frame.getTileSize(), this.viewHeight - this.frame.getTileSize());
            }
            ClipUtil.setClip(g, offsetX, y + this.halfCorner, this.textWidth, this.viewHeight);
            this.content.drawPacked(g, this.textBytes, offsetX, y + this.halfCorner, this.textWidth, this.viewHeight, this.scrollOffset, 20);
            this.scrollBar.paint(g, (offsetX + this.textWidth + this.gap) - this.scrollBar.getOuterWidth(), y + this.halfCorner);
        } else {
            // Short text is centred vertically and drawn without a scroll bar; since its offset
            // stays 0 and cannot exceed textHeight-viewHeight, neither corner marker appears.
            int drawY = y + ((this.viewHeight - this.textHeight) >> 1);
            if (this.frame != null) {
                this.frame.draw(g, offsetX + (this.frame.getTileSize() >> 1), drawY, (this.textWidth + this.gap) - this.frame.getTileSize(), this.textHeight);
            }
            ClipUtil.setClip(g, offsetX, y + this.halfCorner, this.textWidth, this.viewHeight);
            this.content.drawPacked(g, this.textBytes, offsetX, drawY, this.textWidth, this.viewHeight, this.scrollOffset, 20);
        }
        if (this.cornerImage != null) {
            if (this.scrollOffset > 0) {
                // The clip is half the image tall and anchor 17 is HCENTER | TOP, so above the
                // view only the image's upper half shows, and below it only the lower half.
                ClipUtil.setClip(g, (offsetX + (this.textWidth >> 1)) - this.cornerImage.getWidth(), y, this.cornerImage.getWidth() << 1, this.halfCorner);
                g.drawImage(this.cornerImage, offsetX + (this.textWidth >> 1), y, 17);
            }
            if (this.scrollOffset < this.textHeight - this.viewHeight) {
                ClipUtil.setClip(g, (offsetX + (this.textWidth >> 1)) - this.cornerImage.getWidth(), y + this.viewHeight + this.halfCorner, this.cornerImage.getWidth() << 1, this.halfCorner);
                g.drawImage(this.cornerImage, offsetX + (this.textWidth >> 1), y + this.viewHeight, 17);
            }
        }
        if (this.velocity > 0) {
            this.velocity -= this.scale >> 5;
            if (this.velocity < 0) {
                this.velocity = 0;
            }
        } else if (this.velocity < 0) {
            this.velocity += this.scale >> 5;
            if (this.velocity > 0) {
                this.velocity = 0;
            }
        }
        ClipUtil.setClip(g, 0, 0, 0, 0);
    }

    public final void scrollBy(int delta) {
        // Only positive deltas count and the offset stops at 0, so the panel slides in and never
        // back out.
        if (delta > 0) {
            this.slideOffset -= delta;
        }
        if (this.slideOffset < 0) {
            this.slideOffset = 0;
        }
    }

    @Override
    public final boolean contains(int x, int y) {
        if (this.lastX < x && x < this.lastX + this.textWidth && this.lastY < y && y < this.lastY + this.viewHeight) {
            return true;
        }
        return false;
    }

    @Override
    public final void onDrag(int dy) {
        // Same fixed-point scale as scrollUp: the first dy pixels scroll at once, opposite in
        // sign, and the rest of the velocity coasts out in later paints.
        this.velocity = -(dy * this.scale << 5 >> 10);
        applyScroll(this.velocity >> 5);
    }
}
