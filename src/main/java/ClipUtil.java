import javax.microedition.lcdui.Graphics;

// Static clip helper that keeps the current clip rectangle so it can be intersected.
public final class ClipUtil
{
    private static int clipX;
    private static int clipY;
    private static int clipW;
    private static int clipH;

    // Sets the clip and remembers it.
    public static void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        clipX = x;
        clipY = y;
        clipW = w;
        clipH = h;
    }

    // Intersects the remembered clip with the given rectangle and applies the result.
    public static void intersectClip(Graphics g, int x2, int y2, int w2, int h2) {
        // The new left edge is the larger of the two lefts and the new right edge is the smaller
        // of the two rights. Example: clip x 0, w 100 and rect x 80, w 50 give x 80, w 20.
        int newX = clipX < x2 ? x2 : clipX;
        int clipRight = clipX + clipW;
        int rightEdge;
        int newRight = (rightEdge = x2 + w2) > clipRight ? clipRight : rightEdge;
        int newW = newRight - newX;
        if (newW < 0) {
            newW = 0;
        }
        // The remembered clip only narrows with each call. Only setClip widens it again, and clips
        // set straight on Graphics are not tracked.
        clipX = newX;
        clipW = newW;
        int newY = clipY < y2 ? y2 : clipY;
        int clipBottom = clipY + clipH;
        int bottomEdge;
        int newBottom = (bottomEdge = y2 + h2) > clipBottom ? clipBottom : bottomEdge;
        int newH = newBottom - newY;
        if (newH < 0) {
            newH = 0;
        }
        clipY = newY;
        clipH = newH;
        // With disjoint rectangles, width or height is 0 and nothing draws.
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
