/**
 * One rectangular region of HitRegions: either an id/code pair or a linked Bounds item.
 */
final class HitRegion {

    /**
     * Rectangle origin and size, stored as given: nothing here checks that width or height is
     * positive.
     */
    public int x;
    public int y;
    public int width;
    public int height;
    public int id;
    public int code;
    public int group;
    public Bounds item;

    /**
     * Region keyed by an id/code pair; item is left null so callers can tell this kind from a
     * linked region.
     */
    public HitRegion(int x, int y, int width, int height, int id, int code, int group) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.id = id;
        this.code = code;
        this.group = group;
        this.item = null;
    }

    /**
     * Region linked to a Bounds item; id and code are set to -1 and group to 0, so it carries no
     * id/code pair.
     */
    public HitRegion(int x, int y, int width, int height, Bounds item) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.id = -1;
        this.code = -1;
        this.group = 0;
        this.item = item;
    }
}
