/**
 * Touch handler for a Slot's scroll column. contains hit-tests a point strictly inside the
 * rectangle centred on centerX, barWidth wide and between viewStart and viewEnd. onDrag turns drag
 * distance into momentum on the shared ListScroller and scrolls at once. With scale 0x400 a drag
 * of 5 sets momentum -160, in units of 1/32 pixel, and scrolls by -5.
 */
final class Hitter implements InputListener {

    TouchDispatcher dispatcher;
    public LabelItem[] items;
    public int index;
    public int basePos;
    public Slot target;
    public int savedScrollPos;
    public boolean savedBusy;
    public int savedContentLength;
    public int savedMinScroll;
    public int savedTargetScroll;
    public int savedSelectedIndex;
    public int savedFocusIndex;
    public int savedMomentum;
    int scale;

    public Hitter(LabelItem[] labels, Slot slot) {
        this.items = labels;
        this.index = 0;
        this.target = slot;
        // basePos is taken from viewStart only in layout mode 1; otherwise it stays 0.
        if (this.target.layoutMode == 1) {
            this.basePos = this.target.viewStart;
        }
        this.scale = 0x400;
        this.savedScrollPos = 0;
        this.savedBusy = false;
        this.savedContentLength = 0;
        this.savedMinScroll = 0;
        this.savedTargetScroll = 0;
        this.savedSelectedIndex = 0;
        this.savedFocusIndex = -1;
        this.savedMomentum = 0;
    }

    @Override
    public final boolean contains(int x, int y) {
        if (this.target.viewStart < y && y < this.target.viewEnd && x > this.target.centerX - (this.target.barWidth >> 1) && x < this.target.centerX + (this.target.barWidth >> 1)) {
            return true;
        }
        return false;
    }

    @Override
    public final void onDrag(int dy) {
        int delta = -(dy * this.scale << 5 >> 10);
        ListScroller.momentum = delta;
        ListScroller.scrollBy(ListScroller.momentum >> 5);
    }
}
