import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Static utility for managing clickable hit-test regions on screen.
 *
 * <h3>Usage overview</h3>
 * <pre>
 *   1. Add regions:                         HitRegions.addRegion(x, y, w, h, id, code)
 *   2. Test a touch event:                  HitRegions.hitTest(px, py, groupId)
 *   3. Read result id / code:               HitRegions.getLastId(), HitRegions.getLastCode()
 *   4. Call clear() to remove all regions.
 * </pre>
 */
public final class HitRegions {

    // ── Static State ──────────────────────────────────────────────────────────
    private static Vector regions;   // All registered HitRegion objects
    private static int    lastId     = -1; // Id of the last hit result
    private static int    lastCode   = -1; // Code of the last hit result

    // ── Hit Testing ───────────────────────────────────────────────────────────

    /**
     * Tests whether point (px, py) falls within any registered region
     * that matches the given group id.
     *
     * @param px    touch x coordinate
     * @param py    touch y coordinate
     * @param group group the region must belong to
     * @return id of the matching region, or −1 if no match
     */
    public static int hitTest(int px, int py, int group) {
        if (regions != null) {
            // Walks from the newest region back, so where regions overlap the one added last wins.
            for (int i = regions.size() - 1; i >= 0; i--) {
                HitRegion r = (HitRegion) regions.elementAt(i);
                // Edges are exclusive: a point on any border misses, and a region one pixel wide
                // or tall, or less, can never be hit.
                if (r.group == group
                        && px > r.x && px < r.x + r.width
                        && py > r.y && py < r.y + r.height) {
                    // Region has an associated item? use its values
                    if (r.item != null) {
                        // Item regions take their result from the item: its height becomes the id
                        // and its width the code, and the region's own id and code are not read.
                        lastId   = r.item.getHeight();
                        lastCode = r.item.getWidth();
                    } else {
                        lastId   = r.id;
                        lastCode = r.code;
                    }
                    return lastId;
                }
            }
        }
        // A miss resets both results, including when no region was ever added, so getLastId and
        // getLastCode never report an earlier hit.
        lastId   = -1;
        lastCode = -1;
        return -1;
    }

    /**
     * Finds a region with an attached item that contains (px, py).
     * The matched item is hidden and returned.
     */
    public static Bounds findItem(int px, int py) {
        if (regions != null) {
            // Uses the same newest-first order and exclusive edges as hitTest, but the group is
            // not checked and regions without an item are skipped.
            for (int i = regions.size() - 1; i >= 0; i--) {
                HitRegion r = (HitRegion) regions.elementAt(i);
                if (px > r.x && px < r.x + r.width
                        && py > r.y && py < r.y + r.height
                        && r.item != null) {
                    // Hiding is a side effect of finding; updateAll shows every item again.
                    r.item.hide();
                    return r.item;
                }
            }
        }
        return null;
    }

    /** Calls show() on every attached item. */
    public static void updateAll() {
        if (regions != null) {
            for (int i = 0; i < regions.size(); i++) {
                HitRegion r = (HitRegion) regions.elementAt(i);
                if (r.item != null) r.item.show();
            }
        }
    }

    // ── Result Access ─────────────────────────────────────────────────────────

    /** Returns the id from the last hitTest() call, or -1. */
    public static int getLastId()   { return lastId;   }

    /** Returns the code from the last hitTest() call, or -1. */
    public static int getLastCode() { return lastCode; }

    // ── Region Management ─────────────────────────────────────────────────────

    /** Removes all registered regions and resets state. */
    public static void clear() {
        // The Vector is emptied rather than dropped, so later adds reuse it.
        if (regions != null) regions.removeAllElements();
        lastId   = -1;
        lastCode = -1;
    }

    /**
     * Adds a rectangular hit region.
     *
     * @param x      left edge
     * @param y      top edge
     * @param width  region width in pixels
     * @param height region height in pixels
     * @param id     identifier returned on a successful hit test
     * @param code   arbitrary code returned alongside the id
     */
    public static void addRegion(int x, int y, int width, int height, int id, int code) {
        HitRegion r = new HitRegion(x, y, width, height, id, code, 0);
        // The Vector is created on the first add; until then every query treats the list as empty.
        if (regions == null) regions = new Vector();
        regions.addElement(r);
    }

    /**
     * Adds a region linked to a Bounds item.
     * When hit, findItem() can hide/return this item.
     */
    public static void addItemRegion(int x, int y, int width, int height, Bounds item) {
        HitRegion r = new HitRegion(x, y, width, height, item);
        if (regions == null) regions = new Vector();
        regions.addElement(r);
    }

    /**
     * Adds a region with anchor-based positioning.
     *
     * <pre>
     * Anchor bits:
     *   H_CENTER (0x01) → centre x horizontally
     *   V_CENTER (0x02) → centre y vertically
     *   RIGHT    (0x08) → align to right edge
     *   BOTTOM   (0x20) → align to bottom edge
     * </pre>
     *
     * @param x      reference x position
     * @param y      reference y position
     * @param width  region width
     * @param height region height
     * @param anchor combination of H_CENTER / V_CENTER / RIGHT / BOTTOM
     * @param id     result identifier
     * @param code   result code
     */
    public static void addAnchoredRegion(int x, int y, int width, int height,
                                          int anchor, int id, int code) {
        int drawX = x;
        int drawY = y;

        // When both bits are set, vertical centring takes precedence over bottom alignment; the
        // horizontal check below likewise prefers centring over right.
        if ((anchor & Graphics.VCENTER) != 0) {
            drawY -= height >> 1;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            drawY -= height;
        }

        if ((anchor & Graphics.HCENTER) != 0) {
            // Half the width is rounded down. With x 100, width 51 and HCENTER the left edge is
            // 75, so the region spans 75 to 126 and its centre is 100.5.
            drawX -= width >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            drawX -= width;
        }

        HitRegion r = new HitRegion(drawX, drawY, width, height, id, code, 0);
        if (regions == null) regions = new Vector();
        regions.addElement(r);
    }
}
