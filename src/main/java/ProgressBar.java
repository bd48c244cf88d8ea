import javax.microedition.lcdui.Graphics;

/**
 * Vertical bar drawn inside a border; its length and offset come from setRange and setProgress.
 */
public final class ProgressBar {
    // ── Public Configuration ──────────────────────────────────────────────────
    /** Inner width of the fill area (excluding border). */
    int width;
    /** Inner height of the fill area. */
    private int height;
    /** Border thickness in pixels. */
    int border;

    private int frameColor;
    private int backColor;
    private int barColor;

    // ── Progress Range ────────────────────────────────────────────────────────
    private int minValue;
    private int maxValue;
    /** Value span covered by the bar (scales the bar's length). */
    private int total;
    /** Span over which the bar's offset is scaled. */
    private int range;
    /** Current progress value. */
    private int progress;

    // ── Construction ──────────────────────────────────────────────────────────

    /**
     * @param barWidth      inner fill width
     * @param barHeight     outer height (including border)
     * @param borderThick   border thickness
     */
    public ProgressBar(int barWidth, int barHeight, int borderThick) {
        this.width  = barWidth;
        // Height is given including the border but width is not: barWidth 40, barHeight 20 and
        // border 2 give an inner 40 × 16 and an outer 44 × 20.
        this.height = barHeight - (borderThick << 1);
        this.border = borderThick;

        frameColor = 0xFFFFFF;
        backColor  = 0x202020;
        barColor   = 0xA0A0A0;
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Sets the progress range. The minimum is always zero; the first
     * argument is ignored.
     */
    public final void setRange(int min, int max, int already) {
        // The min argument is ignored.
        minValue = 0;       // Always starts from zero
        maxValue = max;
        // The bar behaves like a scroll thumb. Its length is already / max of the inner height,
        // and its offset spreads progress over max − already.
        total    = already;
        range    = maxValue - total;
    }

    public final void setColors(int frameColor, int backColor, int barColor) {
        this.frameColor = frameColor;
        this.backColor  = backColor;
        this.barColor   = barColor;
    }

    /** Sets the current progress value (0..max). */
    public final void setProgress(int current) {
        // Values outside 0..max, both ends inclusive, are dropped and the previous progress is
        // kept.
        if (current < minValue || maxValue < current) return;
        progress = current;
    }

    /**
     * Paints the progress bar at (x, y).
     *
     * <pre>
     * Layout:
     *   border  → frame color
     *   inner   → background color
     *   bar     → fill color; length from total, offset from progress
     * </pre>
     */
    public final void paint(Graphics g, int x, int y) {
        // max is 0 until setRange is called, so nothing is painted before then.
        if (maxValue - minValue == 0) return; // Division by zero guard

        int totalW = width + (border << 1);
        int totalH = height + (border << 1);

        // ── Draw border frame ─────────────────────────────────────────────────
        ClipUtil.setClip(g, x, y, totalW, totalH);
        g.setColor(frameColor);
        // The whole outer rectangle gets the frame color; the inner fill below overwrites all but
        // the border.
        g.fillRect(x, y, totalW, totalH);

        // ── Draw inner background ─────────────────────────────────────────────
        x += border; y += border;
        ClipUtil.setClip(g, x, y, width, height);
        g.setColor(backColor);
        g.fillRect(x, y, width, height);

        // ── Calculate fill proportion ─────────────────────────────────────────
        int fillHeight = total * height / (maxValue - minValue); // bar length
        int fillFrom   = height - fillHeight;                    // free space for the offset
        // When already equals max, range is zero and 1 is used instead; the bar then fills the
        // whole height, so the offset is 0 anyway.
        int scaleRange = (range - minValue) != 0 ? (range - minValue) : 1;
        int scaleFrom  = (progress - minValue) * fillFrom / scaleRange;

        // ── Draw progress bar ─────────────────────────────────────────────────
        g.setColor(barColor);
        // The bar spans the full inner width. Progress above max − already pushes it past the
        // bottom of the inner area.
        g.fillRect(x, y + scaleFrom, width, fillHeight);
    }

    /** Returns the total outer width of the progress bar. */
    public final int getOuterWidth() { return width + (border << 1); }
}
