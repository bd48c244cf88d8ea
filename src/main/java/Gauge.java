/*
 * Draws a map screen that scrolls sideways and handles touch scrolling for it. On each frame, draw
 * paints a tiled background, decorative icons, dotted paths between level nodes, and node icons
 * with star bars, all shifted left by the current scroll. Touch input runs onPress, then onDrag,
 * then onRelease: a drag moves scrollPos directly, and a release picks a page-aligned targetPos
 * and a velocity. Each tick, advance moves scrollPos toward targetPos with a damped bounce and
 * clamps it to the scroll range. It also grows animProgress, which draw uses to reveal the newest
 * path.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Gauge implements Scene {
    // Positions and speeds below are fixed-point values with 10 fractional bits.
    private int scrollPos;
    /**
     * Page-aligned position that advance steers scrollPos toward once no drag is active; onPress
     * sets it to scrollPos so that any motion stops.
     */
    private int targetPos;
    private int viewWidth;
    private int viewHeight;
    private int columnCount;
    private int maxScroll;
    private int touchPos;
    private int unusedOffset;
    /**
     * 0 after a release (or before any press), 1 after onPress, 2 while dragging; advance only
     * moves toward targetPos when this is not 2.
     */
    private int state;
    /**
     * Holds the third argument of the last onDrag, which onRelease compares with the release
     * position to choose between snapping and a fling.
     */
    private int pageIndex;
    /**
     * Signed scroll step that advance adds to scrollPos each tick.
     */
    private int velocity;
    /**
     * Fling speed limits set in the constructor; a larger divisor gives a smaller speed, and
     * minSpeed is also the threshold below which a bounce stops.
     */
    private int maxSpeed;
    private int minSpeed;
    /**
     * Divisors for minSpeed and maxSpeed; keypad-only mode swaps in the smaller values 500 and
     * 300, which give faster scrolling.
     */
    private int minSpeedDivisor = 1300;
    private int maxSpeedDivisor = 600;
    /**
     * Counts down from screenHeight << 10 by fadeRate per unit of elapsed time, so it reaches zero
     * after about 500 units.
     */
    private int fadeTime;
    private int fadeRate;
    private int viewType;
    /**
     * Percentage of the newest path that has been revealed; advance raises it until it reaches at
     * least 100.
     */
    private int animProgress = 0;
    /**
     * Number of view-wide pages per view type; it sets maxScroll and how many background tile
     * columns draw may need.
     */
    private static int[] columnCounts = {3, 3, 3};
    /**
     * Coordinate space of iconSpots and pathPoints; draw scales x by screenWidth / designWidth and
     * y by screenHeight / designHeight.
     */
    private static int designWidth = 480;
    private static int designHeight = 640;
    /**
     * Background fill colour for each view type, passed to setColor before the full-screen
     * fillRect.
     */
    private static int[] backgroundColors = {16777215, 16777215, 12514559};
    /**
     * Per view type, a list of {sprite id, design x, design y, drawImage anchor}; x can exceed
     * designWidth because the content spans several pages.
     */
    private static int[][][] iconSpots = {{{5, 196, 498, 3}, {5, 70, 70, 3}, {5, 477, 250, 3}, {5, 985, 378, 3}, {5, 773, 430, 3}, {5, 975, 51, 3}, {5, 1176, 246, 3}, {1, 0, 640, 36}, {3, 10, 630, 36}, {2, 1440, 0, 24}, {4, 1440, 0, 24}}, {{5, 70, 70, 3}, {5, 196, 498, 3}, {5, 259, 327, 3}, {5, 477, 250, 3}, {5, 985, 353, 3}, {5, 975, 51, 3}, {5, 1176, 226, 3}, {5, 523, 37, 3}, {5, 777, 223, 3}, {5, 781, 456, 3}, {1, 0, 640, 36}, {3, 10, 630, 36}, {2, 1440, 0, 24}, {4, 1440, 0, 24}}, {{5, 102, 55, 3}, {5, 155, 498, 3}, {5, 486, 247, 3}, {5, 756, 400, 3}, {5, 993, 368, 3}, {5, 1256, 270, 3}, {5, 523, 37, 3}, {5, 777, 195, 3}, {1, 0, 640, 36}, {3, 10, 630, 36}}};
    /**
     * Per view type, one entry per node: [0] is the node's design {x, y}, and [1] is a flat x,y
     * list of dots leading to the next node. The last entry has no dots, so it only supplies a
     * node position.
     */
    private static int[][][][] pathPoints = {{{{24, 612}, {49, 604, 65, 595, 82, 589, 100, 587, 119, 588, 137, 593, 154, 594, 172, 591, 186, 581, 202, 575, 219, 569, 236, 565, 255, 563, 274, 564, 293, 563, 312, 559, 329, 555, 341, 545, 351, 532}}, {{351, 530}, {356, 541, 378, 538, 397, 527, 413, 510, 426, 490, 430, 465, 431, 440, 427, 414, 421, 390, 416, 372}}, {{415, 373}, {396, 373, 379, 368, 361, 367, 342, 369, 323, 374, 307, 382, 294, 395, 279, 408, 266, 422, 250, 431, 229, 428, 214, 419, 200, 405, 190, 391}}, {{182, 370}, {174, 376, 158, 370, 140, 365, 122, 360, 106, 349, 91, 336, 78, 320, 68, 302, 65, 279, 66, 256, 69, 234, 72, 212, 77, 194, 84, 177}}, {{78, 172}, {107, 190, 119, 205, 133, 220, 147, 232, 164, 241, 182, 249, 200, 256, 219, 262, 238, 263, 256, 260, 274, 251, 288, 241, 302, 230, 313, 214}}, {{312, 223}, {295, 205, 278, 201, 261, 194, 246, 182, 231, 165, 223, 147, 219, 126, 221, 107, 225, 92}}, {{226, 78}, {243, 83, 258, 75, 274, 69, 290, 66, 309, 63, 328, 62, 346, 64, 364, 69, 383, 74, 402, 78, 418, 83, 434, 90}}, {{423, 92}, {453, 102, 470, 112, 487, 121, 505, 126, 521, 129, 540, 128, 557, 121, 572, 111, 590, 104, 608, 102, 628, 102}}, {{627, 91}, {647, 103, 665, 96, 683, 90, 701, 89, 720, 90, 741, 93, 761, 98, 782, 107, 803, 114, 821, 116}}, {{814, 108}, {836, 136, 858, 138, 879, 141, 895, 148, 912, 157, 929, 168, 942, 181, 951, 200, 951, 219, 949, 237, 946, 256, 941, 276, 934, 293, 918, 297, 900, 297, 885, 294}}, {{874, 273}, {865, 279, 848, 271, 829, 265, 809, 260, 791, 259, 773, 259, 754, 261, 739, 263, 720, 267, 701, 274}}, {{688, 266}, {692, 291, 690, 309, 685, 328, 680, 343, 672, 357, 663, 372, 653, 383, 640, 394, 627, 403, 610, 410, 593, 412}}, {{574, 403}, {566, 416, 550, 422, 537, 436, 527, 455, 525, 473, 526, 494, 534, 510, 544, 524, 559, 534, 576, 542, 596, 549, 616, 552, 637, 553, 657, 553, 678, 553, 697, 552}}, {{705, 543}, {720, 552, 741, 552, 764, 547, 783, 540, 801, 530, 817, 520, 833, 511, 850, 500, 869, 495, 888, 492, 909, 489}}, {{904, 480}, {933, 487, 949, 488, 969, 495, 984, 506, 995, 516, 1010, 527, 1024, 532, 1041, 534, 1060, 532, 1078, 529, 1095, 526, 1113, 524}}, {{1103, 522}, {1127, 520, 1143, 523, 1162, 525, 1177, 523, 1195, 520, 1212, 513, 1228, 506, 1243, 500, 1262, 496, 1280, 496, 1297, 497}}, {{1297, 496}, {1320, 501, 1337, 503, 1357, 502, 1371, 491, 1380, 477, 1386, 457, 1388, 436, 1388, 417, 1384, 393, 1380, 373, 1375, 350, 1370, 334}}, {{1371, 320}, {1354, 330, 1340, 330, 1324, 332, 1308, 335, 1294, 339, 1280, 344, 1262, 349, 1245, 351, 1228, 350, 1209, 347, 1192, 345, 1177, 344}}, {{1176, 341}, {1152, 344, 1133, 344, 1115, 344, 1099, 345, 1082, 341, 1066, 332, 1056, 314, 1050, 294, 1049, 274, 1048, 249, 1050, 225, 1053, 208, 1055, 190}}, {{1040, 181}, {1064, 193, 1087, 190, 1105, 185, 1119, 172, 1129, 156, 1138, 139, 1150, 123, 1163, 108, 1178, 103}}, {{1165, 100}, {1202, 114, 1215, 129, 1224, 145, 1232, 162, 1239, 178, 1249, 194, 1264, 206, 1285, 215, 1307, 214, 1327, 208}}, {{1316, 196}, new int[0]}}, {{{24, 612}, {49, 604, 65, 595, 82, 589, 100, 587, 119, 588, 137, 593, 154, 594, 172, 591, 186, 581, 202, 575, 219, 569, 236, 565, 255, 563, 274, 564, 293, 563, 312, 559, 329, 555, 341, 545, 351, 532}}, {{351, 530}, {356, 541, 378, 538, 397, 527, 413, 510, 426, 490, 430, 465, 431, 440, 427, 414, 421, 390, 416, 372}}, {{415, 373}, {396, 373, 379, 368, 361, 367, 342, 369, 323, 374, 307, 382, 294, 395, 279, 408, 266, 422, 250, 431, 229, 428, 214, 419, 200, 405, 190, 391}}, {{182, 370}, {174, 376, 158, 370, 140, 365, 122, 360, 106, 349, 91, 336, 78, 320, 68, 302, 65, 279, 66, 256, 69, 234, 72, 212, 77, 194, 84, 177}}, {{78, 172}, {107, 190, 119, 205, 133, 220, 147, 232, 164, 241, 182, 249, 200, 256, 219, 262, 238, 263, 256, 260, 274, 251, 288, 241, 302, 230, 313, 214}}, {{312, 223}, {295, 205, 278, 201, 261, 194, 246, 182, 231, 165, 223, 147, 219, 126, 221, 107, 225, 92}}, {{226, 78}, {243, 83, 258, 75, 274, 69, 290, 66, 309, 63, 328, 62, 346, 64, 364, 69, 383, 74, 402, 78, 418, 83, 434, 90}}, {{423, 92}, {453, 102, 470, 112, 487, 121, 505, 126, 521, 129, 540, 128, 557, 121, 572, 111, 590, 104, 608, 102, 628, 102}}, {{627, 91}, {647, 103, 665, 96, 683, 90, 701, 89, 720, 90, 741, 93, 761, 98, 782, 107, 803, 114, 821, 116}}, {{814, 108}, {836, 136, 858, 138, 879, 141, 895, 148, 912, 157, 929, 168, 942, 181, 951, 200, 951, 219, 949, 237, 946, 256, 941, 276, 934, 293, 918, 297, 900, 297, 885, 294}}, {{874, 273}, {865, 279, 848, 271, 829, 265, 809, 260, 791, 259, 773, 259, 754, 261, 739, 263, 720, 267, 701, 274}}, {{688, 266}, {692, 291, 690, 309, 685, 328, 680, 343, 672, 357, 663, 372, 653, 383, 640, 394, 627, 403, 610, 410, 593, 412}}, {{574, 403}, {566, 416, 550, 422, 537, 436, 527, 455, 525, 473, 526, 494, 534, 510, 544, 524, 559, 534, 576, 542, 596, 549, 616, 552, 637, 553, 657, 553, 678, 553, 697, 552}}, {{705, 543}, {720, 552, 741, 552, 764, 547, 783, 540, 801, 530, 817, 520, 833, 511, 850, 500, 869, 495, 888, 492, 909, 489}}, {{904, 480}, {933, 487, 949, 488, 969, 495, 984, 506, 995, 516, 1010, 527, 1024, 532, 1041, 534, 1060, 532, 1078, 529, 1095, 526, 1113, 524}}, {{1103, 522}, {1127, 520, 1143, 523, 1162, 525, 1177, 523, 1195, 520, 1212, 513, 1228, 506, 1243, 500, 1262, 496, 1280, 496, 1297, 497}}, {{1297, 496}, {1320, 501, 1337, 503, 1357, 502, 1371, 491, 1380, 477, 1386, 457, 1388, 436, 1388, 417, 1384, 393, 1380, 373, 1375, 350, 1370, 334}}, {{1371, 320}, {1354, 330, 1340, 330, 1324, 332, 1308, 335, 1294, 339, 1280, 344, 1262, 349, 1245, 351, 1228, 350, 1209, 347, 1192, 345, 1177, 344}}, {{1176, 341}, {1152, 344, 1133, 344, 1115, 344, 1099, 345, 1082, 341, 1066, 332, 1056, 314, 1050, 294, 1049, 274, 1048, 249, 1050, 225, 1053, 208, 1055, 190}}, {{1040, 181}, {1064, 193, 1087, 190, 1105, 185, 1119, 172, 1129, 156, 1138, 139, 1150, 123, 1163, 108, 1178, 103}}, {{1165, 100}, {1202, 114, 1215, 129, 1224, 145, 1232, 162, 1239, 178, 1249, 194, 1264, 206, 1285, 215, 1307, 214, 1327, 208}}, {{1316, 196}, new int[0]}}, {{{24, 612}, {49, 604, 65, 595, 82, 589, 100, 587, 119, 588, 137, 593, 154, 594, 172, 591, 186, 581, 202, 575, 219, 569, 236, 565, 255, 563, 274, 564, 293, 563, 312, 559, 329, 555, 341, 545, 351, 532}}, {{351, 530}, {356, 541, 378, 538, 397, 527, 413, 510, 426, 490, 430, 465, 431, 440, 427, 414, 421, 390, 416, 372}}, {{415, 373}, {396, 373, 379, 368, 361, 367, 342, 369, 323, 374, 307, 382, 294, 395, 279, 408, 266, 422, 250, 431, 229, 428, 214, 419, 200, 405, 190, 391}}, {{182, 370}, {174, 376, 158, 370, 140, 365, 122, 360, 106, 349, 91, 336, 78, 320, 68, 302, 65, 279, 66, 256, 69, 234, 72, 212, 77, 194, 84, 177}}, {{78, 172}, {107, 190, 119, 205, 133, 220, 147, 232, 164, 241, 182, 249, 200, 256, 219, 262, 238, 263, 256, 260, 274, 251, 288, 241, 302, 230, 313, 214}}, {{312, 223}, {295, 205, 278, 201, 261, 194, 246, 182, 231, 165, 223, 147, 219, 126, 221, 107, 225, 92}}, {{226, 78}, {243, 83, 258, 75, 274, 69, 290, 66, 309, 63, 328, 62, 346, 64, 364, 69, 383, 74, 402, 78, 418, 83, 434, 90}}, {{423, 92}, {453, 102, 470, 112, 487, 121, 505, 126, 521, 129, 540, 128, 557, 121, 572, 111, 590, 104, 608, 102, 628, 102}}, {{627, 91}, {647, 103, 665, 96, 683, 90, 701, 89, 720, 90, 741, 93, 761, 98, 782, 107, 803, 114, 821, 116}}, {{814, 108}, {836, 136, 858, 138, 879, 141, 895, 148, 912, 157, 929, 168, 942, 181, 951, 200, 951, 219, 949, 237, 946, 256, 941, 276, 934, 293, 918, 297, 900, 297, 885, 294}}, {{874, 273}, {865, 279, 848, 271, 829, 265, 809, 260, 791, 259, 773, 259, 754, 261, 739, 263, 720, 267, 701, 274}}, {{688, 266}, {692, 291, 690, 309, 685, 328, 680, 343, 672, 357, 663, 372, 653, 383, 640, 394, 627, 403, 610, 410, 593, 412}}, {{574, 403}, {566, 416, 550, 422, 537, 436, 527, 455, 525, 473, 526, 494, 534, 510, 544, 524, 559, 534, 576, 542, 596, 549, 616, 552, 637, 553, 657, 553, 678, 553, 697, 552}}, {{705, 543}, {720, 552, 741, 552, 764, 547, 783, 540, 801, 530, 817, 520, 833, 511, 850, 500, 869, 495, 888, 492, 909, 489}}, {{904, 480}, {933, 487, 949, 488, 969, 495, 984, 506, 995, 516, 1010, 527, 1024, 532, 1041, 534, 1060, 532, 1078, 529, 1095, 526, 1113, 524}}, {{1103, 522}, {1127, 520, 1143, 523, 1162, 525, 1177, 523, 1195, 520, 1212, 513, 1228, 506, 1243, 500, 1262, 496, 1280, 496, 1297, 497}}, {{1297, 496}, {1320, 501, 1337, 503, 1357, 502, 1371, 491, 1380, 477, 1386, 457, 1388, 436, 1388, 417, 1384, 393, 1380, 373, 1375, 350, 1370, 334}}, {{1371, 320}, {1354, 330, 1340, 330, 1324, 332, 1308, 335, 1294, 339, 1280, 344, 1262, 349, 1245, 351, 1228, 350, 1209, 347, 1192, 345, 1177, 344}}, {{1176, 341}, {1152, 344, 1133, 344, 1115, 344, 1099, 345, 1082, 341, 1066, 332, 1056, 314, 1050, 294, 1049, 274, 1048, 249, 1050, 225, 1053, 208, 1055, 190}}, {{1040, 181}, {1064, 193, 1087, 190, 1105, 185, 1119, 172, 1129, 156, 1138, 139, 1150, 123, 1163, 108, 1178, 103}}, {{1165, 100}, {1202, 114, 1215, 129, 1224, 145, 1232, 162, 1239, 178, 1249, 194, 1264, 206, 1285, 215, 1307, 214, 1327, 208}}, {{1346, 136}, new int[0]}}};

    /**
     * The view type indexes every static table, so it must be 0, 1 or 2.
     */
    public Gauge(int viewType, int viewWidth, int viewHeight, int speedBase, int unusedArg) {
        this.viewType = viewType;
        // Starts the fade countdown in fixed-point; dividing by 500 makes fadeRate the amount
        // removed per unit of elapsed time.
        fadeTime = MathTables.screenHeight << 10;
        fadeRate = fadeTime / 500;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        columnCount = columnCounts[viewType];
        // The rightmost scroll offset leaves the last page in view; with 3 columns and viewWidth
        // 240 it is (2 * 240) << 10 = 491520.
        maxScroll = (columnCount - 1) * this.viewWidth << 10;
        scrollPos = 0;
        targetPos = viewWidth * 0 << 10;
        unusedOffset = 0;
        // Keypad mode must set the smaller divisors before both speeds are computed below.
        if (SoundManager.keypadOnly) {
            minSpeedDivisor = 500;
            maxSpeedDivisor = 300;
        }
        // With viewWidth 240 and speedBase 1, maxSpeed = 245760 / 600 = 409 and minSpeed = 245760
        // / 1300 = 189, which is about 0.4 and 0.18 pixels per tick.
        maxSpeed = (this.viewWidth * speedBase << 10) / maxSpeedDivisor;
        minSpeed = (this.viewWidth * speedBase << 10) / minSpeedDivisor;
        state = 0;
    }

    public final void activateSelected() {
    }

    public final void selectLeft() {
    }

    /**
     * Order matters here: background, tiles, icons, path dots, then node icons on top. Node hit
     * regions are re-registered each time this runs.
     */
    public final void draw(Graphics graphics) {
        graphics.setColor(backgroundColors[viewType]);
        graphics.fillRect(0, 0, MathTables.screenWidth, MathTables.screenHeight);
        int kind = viewType;
        // Content x origin in whole pixels; it is zero or negative while scrollPos stays within
        // its range.
        int offset = -(scrollPos >> 10);
        int progress = animProgress;
        int startX = offset;
        int unusedKind = kind;
        Graphics canvas = graphics;
        Gauge self = this;
        canvas.setClip(0, 0, self.viewWidth, self.viewHeight);
        // Upper bound on tile columns over all pages; the loop below stops early once a column
        // starts past the right edge.
        int tileCount = columnCounts[kind] * MathTables.screenWidth / GameImages.getTileWidth() + 1;
        int rows = MathTables.screenHeight / GameImages.getTileHeight() + 1;
        int tileWidth = GameImages.getTileWidth();
        int tileHeight = GameImages.getTileHeight();
        int x;
        // Steps x back by whole tiles until it is at or left of 0, so the first column covers the
        // left edge; with a non-positive startX it runs zero times.
        for (x = startX; x > 0; x -= tileWidth) {
        }
        int unused = 0;
        for (int col = 0; col < tileCount; col++) {
            int y = 0;
            // Skips columns that lie fully left of the screen but still advances x past them.
            if (x + tileWidth >= 0) {
                for (int row = 0; row < rows; row++) {
                    if (y < MathTables.screenHeight) {
                        canvas.drawImage(GameImages.getTile(0), x, y, 20);
                    }
                    y += tileHeight;
                }
            }
            if ((x += tileWidth) > MathTables.screenWidth) {
                break;
            }
        }
        int count = iconSpots[kind].length;
        for (int idx = 0; idx < count; idx++) {
            // Scales design coordinates to the screen; for example, design x 960 on a 240-wide
            // screen gives 480, before the scroll offset is added.
            int ix = iconSpots[kind][idx][1] * MathTables.screenWidth / designWidth;
            int iy = iconSpots[kind][idx][2] * MathTables.screenHeight / designHeight;
            int spriteId = iconSpots[kind][idx][0];
            int anchor = iconSpots[kind][idx][3];
            int y2 = iy;
            int x2 = ix + startX;
            int id = spriteId;
            Graphics dest = canvas;
            Image image;
            if ((image = GameImages.getObject(id)) != null) {
                dest.drawImage(image, x2, y2, anchor);
            }
        }
        int pathCount = pathPoints[kind].length;
        int drewFirst = 0;
        // Walks segments from the last to the first, so the first unlocked segment found is the
        // highest one. That segment is drawn at animProgress; all earlier unlocked ones are drawn
        // complete.
        for (int p = pathCount - 1; p >= 1; p--) {
            if (SaveManager.isUnlocked(kind, p - 1)) {
                if (drewFirst == 0) {
                    drawPathMarkers(canvas, kind, p - 1, startX, progress);
                    drewFirst = 1;
                } else {
                    drawPathMarkers(canvas, kind, p - 1, startX, 100);
                }
            }
        }
        // Set once the highest unlocked node has been passed, so only that node waits for its path
        // animation.
        int drewHighlight = 0;
        for (int idx2 = pathCount - 1; idx2 >= 1; idx2--) {
            if (SaveManager.isUnlocked(kind, idx2 - 1)) {
                // The highest unlocked node's icon, stars and hit region appear only after its
                // path is fully revealed; lower unlocked nodes always appear.
                if (drewHighlight != 0 || progress >= 100) {
                    // A node sits at the start point of segment idx2, which is the end of segment
                    // idx2 - 1, and takes that level's stars and index.
                    int px = pathPoints[kind][idx2][0][0];
                    int py = pathPoints[kind][idx2][0][1];
                    int sx = px * MathTables.screenWidth / designWidth + startX;
                    int sy = py * MathTables.screenHeight / designHeight;
                    // In view type 2 the final node uses object 2 in place of object 0; its hit
                    // region is sized from that image.
                    if (kind == 2 && idx2 == pathCount - 1) {
                        drawIcon(canvas, 2, sx, sy);
                        drawHighlight(canvas, 2, sx, sy, SaveManager.getStars(kind, idx2 - 1));
                        int unusedA = 2;
                        int width = GameImages.getObject(2).getWidth();
                        int unusedB = 2;
                        // Registers a touch area the size of the icon at the node, tagged with
                        // level index idx2 - 1, so input hit-testing follows the current scroll.
                        HitRegions.addAnchoredRegion(sx, sy, width, GameImages.getObject(2).getHeight(), 3, 25, idx2 - 1);
                    } else {
                        drawIcon(canvas, 0, sx, sy);
                        drawHighlight(canvas, 0, sx, sy, SaveManager.getStars(kind, idx2 - 1));
                        int unusedA = 0;
                        int width = GameImages.getObject(0).getWidth();
                        int unusedB = 0;
                        HitRegions.addAnchoredRegion(sx, sy, width, GameImages.getObject(0).getHeight(), 3, 25, idx2 - 1);
                    }
                }
                drewHighlight = 1;
            }
        }
        graphics.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
    }

    /**
     * Draws the dots of one segment, scaled from design space and shifted by xOff; prog below 100
     * limits how many dots are drawn.
     */
    private static void drawPathMarkers(Graphics graphics, int kind, int seg, int xOff, int prog) {
        int count = pathPoints[kind][seg][1].length >> 1;
        if (prog < 100) {
            // Integer percentage of the dot pairs; for example, 21 pairs at prog 50 draws 10 dots,
            // and prog 0 draws none.
            count = count * prog / 100;
        }
        for (int k = 0; k < count; k++) {
            int px = pathPoints[kind][seg][1][k << 1];
            int py = pathPoints[kind][seg][1][(k << 1) + 1];
            int sx = px * MathTables.screenWidth / designWidth;
            int sy = py * MathTables.screenHeight / designHeight;
            // The last dot drawn, which is the front of the reveal animation, uses the active dot
            // image.
            if (k == count - 1) {
                graphics.drawImage(GameImages.levelDotActive, sx + xOff, sy, 3);
            } else {
                graphics.drawImage(GameImages.levelDot, sx + xOff, sy, 3);
            }
        }
    }

    private static void drawIcon(Graphics graphics, int id, int x, int y) {
        graphics.drawImage(GameImages.getObject(id), x, y, 3);
    }

    // Draws the star bar above an icon, clipped to show stars out of three.
    private static void drawHighlight(Graphics graphics, int id, int x, int y, int stars) {
        // Places the bar above the icon: half the icon height plus five sixths of the bar height
        // above the centre, and not above the top edge.
        int top;
        if ((top = y - (GameImages.getObjectHeight(id) >> 1) - 5 * GameImages.starsHeight / 6) < 0) {
            top = 0;
        }
        int left = x - (GameImages.starsWidth >> 1);
        // The clip width shows a fraction of the bar; for example, starsWidth 90 with 2 stars
        // gives a width of 60, and 0 stars shows nothing.
        graphics.setClip(left, top, GameImages.starsWidth * stars / 3, GameImages.starsHeight);
        graphics.drawImage(GameImages.starsImage, left, top, 20);
        graphics.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
    }

    /**
     * Moves the content by the finger's travel since the previous event; a drag with no press
     * registered is treated as a press and does not scroll.
     */
    public final void onDrag(int x, int y, int page) {
        if (state == 0) {
            onPress(x);
            return;
        }
        pageIndex = page;
        // Moving the finger 10 pixels left raises scrollPos by 10240, so the content follows the
        // finger.
        scrollPos += touchPos - (x << 10);
        touchPos = x << 10;
        // State 2 stops advance from pulling scrollPos toward targetPos while the finger is down.
        state = 2;
    }

    public final void onPress(int pos) {
        touchPos = pos << 10;
        state = 1;
        // With targetPos equal to scrollPos, neither branch in advance fires, so any fling in
        // progress stops.
        targetPos = scrollPos;
    }

    /**
     * Either finishes the move, when within one maxSpeed step of the target, or sets a full-speed
     * velocity toward the target; it moves nothing itself.
     */
    private void approachTarget() {
        // Snapping inside one step keeps a maxSpeed step from overshooting and then bouncing.
        if (Math.abs(targetPos - scrollPos) < maxSpeed) {
            velocity = 0;
            scrollPos = targetPos;
            return;
        }
        if (targetPos > scrollPos) {
            velocity = maxSpeed;
            return;
        }
        if (targetPos < scrollPos) {
            velocity = -maxSpeed;
        }
    }

    /**
     * Ends the touch and chooses where scrolling should settle; advance then carries out the
     * movement.
     */
    public final void onRelease(int pos) {
        touchPos = pos << 10;
        state = 0;
        // No movement between the last drag and the release snaps to the nearest page.
        if (pageIndex == pos) {
            // Rounds to the nearest page: with viewWidth 240, 130 px gives (130 + 120) / 240 = 1,
            // so the target is 240 px; 100 px gives 0.
            targetPos = ((scrollPos >> 10) + (viewWidth >> 1)) / viewWidth * viewWidth << 10;
            approachTarget();
            return;
        }
        // Fling velocity is the difference between the release position and pageIndex, in
        // fixed-point.
        velocity = pos - pageIndex << 10;
        int v = velocity;
        Gauge self = this;
        int clamped;
        // Keeps the sign but limits the magnitude to minSpeed..maxSpeed; for example, 50 << 10 =
        // 51200 is capped at 409 with the speeds worked above. A zero difference keeps velocity at
        // 0 and leaves targetPos as onPress set it.
        if (v > 0) {
            if (v > self.maxSpeed) {
                v = self.maxSpeed;
            } else if (v < self.minSpeed) {
                v = self.minSpeed;
            }
            clamped = v;
        } else if (v >= 0) {
            clamped = 0;
        } else {
            if (v < -self.maxSpeed) {
                v = -self.maxSpeed;
            } else if (v > -self.minSpeed) {
                v = -self.minSpeed;
            }
            clamped = v;
        }
        velocity = clamped;
        // Negative velocity targets the page boundary above the current page: 300 px with width
        // 240 gives (1 + 1) * 240 = 480 px, limited to 0..maxScroll.
        if (velocity < 0) {
            int pos2 = scrollPos;
            Gauge other = this;
            int target;
            if ((target = ((pos2 >> 10) / other.viewWidth + 1) * other.viewWidth << 10) > other.maxScroll) {
                target = other.maxScroll;
            } else if (target < 0) {
                target = 0;
            }
            targetPos = target;
            return;
        }
        // Positive velocity targets the start of the current page: 300 px gives 240 px; no clamp
        // is needed since scrollPos is never negative here.
        if (velocity > 0) {
            int pos2 = scrollPos;
            Gauge other = this;
            int target;
            targetPos = target = (pos2 >> 10) / other.viewWidth * other.viewWidth << 10;
        }
    }

    /**
     * Advances the fade, the scroll and the path reveal by one tick of the given elapsed time.
     */
    public final void advance(long elapsed) {
        // fadeTime can go below zero on one tick and is set to 0 on the next.
        if (fadeTime > 0) {
            fadeTime = (int) (fadeTime - fadeRate * elapsed);
        } else {
            fadeTime = 0;
        }
        // When velocity points away from the target, it is reversed and halved, which gives a
        // damped bounce around the target. Example: 800 overshoots and becomes -400, then 200,
        // then -100; -100 is below a minSpeed of 189, so it drops to 0 and approachTarget takes
        // over.
        if (state != 2) {
            if (targetPos < scrollPos) {
                if (velocity < 0) {
                    scrollPos += velocity;
                } else if (velocity > 0) {
                    // (-v) >> 1 is an arithmetic shift, so a positive 401 becomes -201 and a
                    // negative -401 becomes 200.
                    velocity = -velocity >> 1;
                    scrollPos += velocity;
                    if (Math.abs(velocity) < minSpeed) {
                        velocity = 0;
                    }
                } else {
                    approachTarget();
                }
            } else if (targetPos > scrollPos) {
                if (velocity > 0) {
                    scrollPos += velocity;
                } else if (velocity < 0) {
                    velocity = -velocity >> 1;
                    scrollPos += velocity;
                    if (Math.abs(velocity) < minSpeed) {
                        velocity = 0;
                    }
                } else {
                    approachTarget();
                }
            }
        }
        // This clamp also applies during a drag, so the content cannot be dragged past either end.
        if (scrollPos < 0) {
            scrollPos = 0;
        } else if (scrollPos > maxScroll) {
            scrollPos = maxScroll;
        }
        // The reveal advances by at least 1 per tick whatever the elapsed time.
        if (animProgress < 100) {
            int step;
            // The cast happens before the division; elapsed 50 gives 5000 / 2000 = 2, so 100 is
            // reached after about 2000 units of time.
            if ((step = (int) (elapsed * 100L) / 2000) <= 1) {
                step = 1;
            }
            animProgress += step;
        } else {
            SaveManager.header[0] = 0;
        }
    }

    public final void selectRight() {
    }

    public final void selectUp() {
    }

    public final void selectDown() {
    }

    /**
     * True only when the current theme index equals the given view type.
     */
    public static boolean matchesViewType(int type) {
        if (GameImages.getThemeIndex() == type) {
            return true;
        }
        return false;
    }
}
