import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Nine-slice panel drawer; falls back to a flat rectangle when tiles are unavailable.
public final class NinePatch
{
    private Image[] frames; // nine-slice tiles, null if unavailable
    private int tileSize; // width of frames[0], or 1 if the tiles failed
    private int fillColor;
    private int borderColor;

    public final void setFillColor(int color) {
        this.fillColor = color;
        if (SoundManager.flatPanels) {
            this.borderColor = color;
        }
    }

    public NinePatch(Image[] tiles) {
        // In flat mode frames stays null and tileSize 0. Drawing then goes through getTileSize,
        // which returns 1.
        if (SoundManager.flatPanels) return;
        // A null or empty tile array, or a null first tile, throws here and leaves flat drawing
        // with tileSize 1.
        try {
            this.frames = tiles;
            this.tileSize = frames[0].getWidth();
        } catch (Exception ex) {
            this.frames = null;
            this.tileSize = 1;
        }
    }

    public final int getTileSize() {
        if (SoundManager.flatPanels) return 1;
        if (frames != null && frames[0] != null) {
            return frames[0].getWidth();
        }
        // Without tiles outside flat mode, the size comes from a quarter of GameState.tileImage
        // height.
        return (GameState.tileImage.getHeight() >> 2);
    }

    // Draws a tiled panel border around (x, y, w, h):
    //   t[0] = top-left corner      at (x, y)
    //   t[1] = top edge             tiled along x
    //   t[2] = top-right corner     at (x + w, y)
    //   t[3] = left edge            tiled along y
    //   t[4] = right edge           tiled along y
    //   t[5] = bottom-left corner   at (x, y + h)
    //   t[6] = bottom edge          tiled along x
    //   t[7] = bottom-right corner  at (x + w, y + h)
    //   t[8] = optional interior fill
    public final void draw(Graphics g, int x, int y, int w, int h) {
        drawWithColor(g, x, y, w, h, fillColor);
        // Clip restored in case drawWithColor left a narrowed clip.
        g.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight); // restore full clip
    }

    public final void drawWithColor(Graphics g, int x, int y, int w, int h, int fillColor) {
        final int tile = getTileSize();

        // The flat rectangle extends one tile past each side, covering where the border would be.
        // With tile 1 and w 100 it is 102 wide.
        if (SoundManager.flatPanels || frames == null) {
            // No tiles: outline for a negative color, else a flat fill.
            if (fillColor < 0) {
                // A negative colour means outline only, drawn in borderColor.
                g.setColor(borderColor);
                g.drawRect(x - tile, y - tile, w + (tile << 1), h + (tile << 1));
            } else {
                g.setColor(fillColor);
                g.fillRect(x - tile, y - tile, w + (tile << 1), h + (tile << 1));
            }
            return;
        }

        // Optional fill behind the tiles.
        if (fillColor >= 0 && frames.length < 9) {
            // The fill is drawn only when no interior tile exists. It reaches half a tile past
            // each side, under the border tiles.
            g.setColor(fillColor);
            g.fillRect(x - (tile >> 1), y - (tile >> 1), w + tile, h + tile);
        }

        final int right = x + w;
        final int bottom = y + h;

        // Top and bottom edges.
        if (SoundManager.insetPanelClip) {
            // The edge tiles overrun w, and the clip trims them. The clip reaches one tile above
            // and below, because the top edge sits above y and the bottom edge sits below the
            // bottom.
            g.setClip(x + 1, y - tileSize, w - 1, h + (tileSize << 1));
        } else {
            g.setClip(x, y - tileSize, w, h + (tileSize << 1));
        }
        // Edges step by the tileSize field. This matches getTileSize whenever frames are loaded.
        for (int px = x; px < x + w; px += tileSize) {
            g.drawImage(frames[1], px, y, Graphics.BOTTOM | Graphics.LEFT); // top edge
            g.drawImage(frames[6], px, bottom, Graphics.TOP | Graphics.LEFT); // bottom edge
        }

        // Left and right edges.
        if (SoundManager.insetPanelClip) {
            g.setClip(x - tileSize, y + 1, w + (tileSize << 1), h - 1);
        } else {
            g.setClip(x - tileSize, y, w + (tileSize << 1), h);
        }
        // The clip here reaches one tile left and right, because the side tiles sit outside x and
        // right.
        for (int py = y; py < y + h; py += tileSize) {
            g.drawImage(frames[3], x, py, Graphics.TOP | Graphics.RIGHT); // left edge
            g.drawImage(frames[4], right, py, Graphics.TOP | Graphics.LEFT); // right edge
        }

        // Interior fill.
        if (frames.length > 8 && frames[8] != null) {
            if (SoundManager.insetPanelClip) {
                g.setClip(x + 1, y + 1, w - 1, h - 1);
            } else {
                g.setClip(x, y, w, h);
            }
            for (int px = x; px < right; px += frames[8].getWidth()) {
                for (int py = y; py < bottom; py += frames[8].getHeight()) {
                    g.drawImage(frames[8], px, py, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // The clip is restored before the corners, which lie outside the panel rectangle and would
        // otherwise be cut.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight); // restore full clip

        // The four corners.
        g.drawImage(frames[0], x, y, Graphics.BOTTOM | Graphics.RIGHT); // top-left
        g.drawImage(frames[2], right, y, Graphics.BOTTOM | Graphics.LEFT); // top-right
        g.drawImage(frames[5], x, bottom, Graphics.TOP | Graphics.RIGHT); // bottom-left
        g.drawImage(frames[7], right, bottom, Graphics.TOP | Graphics.LEFT); // bottom-right
    }
}
