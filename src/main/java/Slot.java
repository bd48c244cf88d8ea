import javax.microedition.lcdui.Image;

final class Slot {

    public int centerX = 100;
    public Image icon;
    public TextRenderer itemA;
    public TextRenderer itemB;
    public ProgressBar scroller;
    public Image overlayIcon;
    public int screenWidth = MathTables.screenWidth;
    public int overlayHeight = 15;
    public int top;
    public int bottom;
    public int height = 40;
    public int width;
    public int dragOffset;
    public int state;
    public int color;
    public int phase;
    public int dir = 0;
    public int limit = 200;
    public boolean visible;

    public Slot(int x, int topY, int width, int barWidth, int rowHeight, Image bgImg,
            Image overlayImg, TextRenderer label1, TextRenderer label2,
            int barMaxVal, int maxPixels) {
        this.centerX = x;
        if (overlayImg == null) {
            this.top = topY;
            this.bottom = barWidth + topY;
            this.overlayHeight = 0;
        } else {
            this.overlayHeight = overlayImg.getHeight();
            this.top = topY + this.overlayHeight;
            this.bottom = (topY + barWidth) - this.overlayHeight;
        }
        this.height = rowHeight;
        this.width = width;
        this.dragOffset = 0;
        this.state = 1;
        this.phase = 0;
        this.color = 0xFFFFFF;
        this.icon = bgImg;
        this.overlayIcon = overlayImg;
        this.itemA = label1;
        this.itemB = label2;
        this.scroller = new ProgressBar(barMaxVal, this.bottom - this.top, maxPixels);
        if (SoundManager.loopMusic) {
            this.dir = 0;
        } else {
            this.dir = 1;
        }
        this.visible = true;
    }
}
