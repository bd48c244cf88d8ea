/*
 * Plain holder of one scrolling column's layout and style, which Hitter reads for hit tests. The
 * constructor works out the vertical range viewStart..viewEnd and builds a ProgressBar spanning
 * it.
 */
import javax.microedition.lcdui.Image;

final class Slot {

    public int centerX = 100;
    public Image icon;
    public TextRenderer itemA;
    public TextRenderer itemB;
    public ProgressBar scroller;
    public Image overlayIcon;
    public int thumbPixels = MathTables.screenWidth;
    public int arrowSize = 15;
    public int viewStart;
    public int viewEnd;
    public int itemSize = 40;
    public int barWidth;
    public int alignment;
    public int layoutMode;
    public int highlightColor;
    public int shadowColor;
    public int dir = 0;
    public int sliderValue = 200;
    public boolean visible;

    public Slot(int x, int topY, int width, int barWidth, int rowHeight, Image bgImg,
            Image overlayImg, TextRenderer label1, TextRenderer label2,
            int barMaxVal, int maxPixels) {
        this.centerX = x;
        if (overlayImg == null) {
            this.viewStart = topY;
            // Without an overlay the range is the full length given as the fourth argument: top 20
            // and length 200 give 20..220.
            this.viewEnd = barWidth + topY;
            this.arrowSize = 0;
        } else {
            this.arrowSize = overlayImg.getHeight();
            // An overlay trims its height off each end, so a 15-pixel one turns the same inputs
            // into 35..205.
            this.viewStart = topY + this.arrowSize;
            this.viewEnd = (topY + barWidth) - this.arrowSize;
        }
        this.itemSize = rowHeight;
        // The third argument becomes barWidth, the column's width in Hitter's hit test.
        this.barWidth = width;
        this.alignment = 0;
        this.layoutMode = 1;
        this.shadowColor = 0;
        this.highlightColor = 0xFFFFFF;
        this.icon = bgImg;
        this.overlayIcon = overlayImg;
        this.itemA = label1;
        this.itemB = label2;
        this.scroller = new ProgressBar(barMaxVal, this.viewEnd - this.viewStart, maxPixels);
        if (SoundManager.stepScroll) {
            this.dir = 0;
        } else {
            this.dir = 1;
        }
        this.visible = true;
    }
}
