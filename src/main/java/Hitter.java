final class Hitter implements InputListener {

    TouchDispatcher dispatcher;
    public LabelItem[] items;
    public int index;
    public int anchor;
    public Slot target;
    public int cursor;
    public boolean dragging;
    public int startY;
    public int lastY;
    public int deltaY;
    public int velocity;
    public int focus;
    public int frame;
    int scale;

    public Hitter(LabelItem[] labels, Slot slot) {
        this.items = labels;
        this.index = 0;
        this.target = slot;
        if (this.target.state == 1) {
            this.anchor = this.target.top;
        }
        this.scale = 0x400;
        this.cursor = 0;
        this.dragging = false;
        this.startY = 0;
        this.lastY = 0;
        this.deltaY = 0;
        this.velocity = 0;
        this.focus = -1;
        this.frame = 0;
    }

    @Override
    public final boolean onTouch(int x, int y) {
        if (this.target.top < y && y < this.target.bottom && x > this.target.centerX - (this.target.width >> 1) && x < this.target.centerX + (this.target.width >> 1)) {
            return true;
        }
        return false;
    }

    @Override
    public final void onKey(int keyCode) {
        int delta = -(keyCode * this.scale << 5 >> 10);
        ListScroller.velocity = delta;
        ListScroller.scrollBy(ListScroller.velocity >> 5);
    }
}
