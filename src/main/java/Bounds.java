// Base class holding a width, a height and two flags.
class Bounds
{
    protected int width;
    protected int height;
    protected boolean active;
    protected boolean hidden;

    public final boolean isActive() {
        return this.active;
    }

    // Always sets active to true; the argument is ignored.
    public final void setVisible(boolean flag) {
        this.active = true;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    /**
     * hide and show touch only hidden. The active flag is separate and keeps its value.
     */
    public final void hide() {
        this.hidden = true;
    }

    public final void show() {
        this.hidden = false;
    }

    public final boolean isHidden() {
        return this.hidden;
    }
}
