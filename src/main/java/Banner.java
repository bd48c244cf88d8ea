/*
 * Keeps a static queue of text banners and animates only its head: updateBanners advances that
 * banner's clock by the frame time, slides it in from the right, holds it centred, slides it out
 * to the left and dequeues it so the next one starts. The constructors append to the queue and
 * drawBanners paints the head. Mode 0 banners sit in a filled band at mid-screen, while mode 1
 * banners are drawn near the top and make isActive return true while they are first.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class Banner {

    private int mode;
    private int x;
    private int y;
    private int elapsed;
    private static Vector banners;
    private String text;
    private static boolean active = false;

    public static void drawBanners(Graphics g) {
        Banner b;
        if (banners != null && banners.size() > 0) {
            b = (Banner) banners.elementAt(0);
            g.setClip(0, 0, MathTables.screenWidth, MathTables.screenHeight);
            if (b.mode == 0) {
                g.setColor(0x439FF9);
                TextRenderer font;
                int bandHeight = (font = GameImages.smallFont).fontData.getLineHeight();
                // The band is two line heights tall and centred on y; its left edge is half a
                // screen left of the banner's centre, so it spans exactly one screen width.
                g.fillRect((b.x >> 10) - (MathTables.screenWidth >> 1), b.y - bandHeight, MathTables.screenWidth, bandHeight << 1);
                GameImages.smallFont.drawStringAligned(g, b.text, b.x >> 10, b.y, MathTables.screenWidth, 3);
            } else {
                g.setColor(0x08284C);
                TextRenderer font;
                int bandHeight = (font = GameImages.largeFont).fontData.getLineHeight();
                GameImages.largeFont.drawString(g, b.text, b.x >> 10, bandHeight >> 1, 3);
            }
        }
    }

    public static void updateBanners(int dt) {
        int doneSwitch;
        // Cleared on each call, so the flag tracks whichever banner is first and drops once the
        // queue empties.
        active = false;
        if (banners != null && banners.size() > 0) {
            Banner b;
            if ((b = (Banner) banners.elementAt(0)).mode == 1) {
                active = true;
            }
            b.elapsed += dt;
            if (b.elapsed < 700) {
                int startX = MathTables.screenWidth * 3 >> 1;
                // x is in 1/1024 pixels and moves linearly from 1.5 screen widths to the centre in
                // 700 ms: on a 240-pixel screen the step is (120-360)*1024/700 = -351 per ms, so
                // at 350 ms x is 245790, or 240 pixels.
                b.x = (startX << 10) + (((((MathTables.screenWidth >> 1) - startX) << 10) / 700) * b.elapsed);
                doneSwitch = 0;
            } else if (b.elapsed < 2700) {
                b.x = (MathTables.screenWidth >> 1) << 10;
                doneSwitch = 0;
            } else {
                int slideTime = b.elapsed - 2000 - 700;
                int centerX = MathTables.screenWidth >> 1;
                // After a 2-second hold the banner slides from the centre to a centre of minus
                // half a screen width over 500 ms, and is removed once past 3200 ms.
                b.x = (((((-MathTables.screenWidth) >> 1) - centerX) << 10) / 500) * slideTime + (centerX << 10);
                if (b.elapsed > 3200) {
                    doneSwitch = 1;
                } else {
                    doneSwitch = 0;
                }
            }
            if (doneSwitch != 0) {
                banners.removeElementAt(0);
            }
        }
    }

    public Banner(int type, int value) {
        this.mode = 0;
        if (banners == null) {
            banners = new Vector();
        }
        switch (type) {
            case 0:
                this.text = Strings.strings[55];
                break;
            case 1:
                this.text = GameData.format(Strings.strings[56], "" + value);
                break;
            case 2:
                this.text = GameData.format(Strings.strings[57], "" + value);
                break;
            case 3:
                this.text = GameData.format(Strings.strings[58], "" + value);
                break;
            case 4:
                this.text = GameData.format(Strings.strings[59], "" + value);
                break;
        }
        this.elapsed = 0;
        this.y = MathTables.screenHeight >> 1;
        this.x = (MathTables.screenWidth * 3 >> 1) << 10;
        banners.addElement(this);
    }

    public Banner(String message, int displayMode) {
        // On screens 128 pixels wide or less a mode 1 banner returns before being queued, so it is
        // never shown.
        if (MathTables.screenWidth <= 128 && displayMode == 1) {
            return;
        }
        this.mode = displayMode;
        if (banners == null) {
            banners = new Vector();
        }
        this.elapsed = 0;
        this.text = message;
        if (this.mode == 0) {
            this.y = MathTables.screenHeight >> 1;
        } else {
            TextRenderer font;
            this.y = (font = GameImages.largeFont).fontData.getLineHeight() >> 1;
        }
        this.x = (MathTables.screenWidth * 3 >> 1) << 10;
        banners.addElement(this);
    }

    public static void clearBanners() {
        if (banners != null) {
            banners.removeAllElements();
        }
    }

    public static boolean isActive() {
        return active;
    }
}
