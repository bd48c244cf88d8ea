/**
 * Holds a text label along with the size and active and hidden flags inherited from Bounds; the
 * constructor starts each item active and not hidden.
 */
final class LabelItem extends Bounds {

    private String label;

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public LabelItem(String label, int width, int height) {
        this.height = height;
        super.width = width;
        this.label = label;
        this.active = true;
        this.hidden = false;
    }
}
