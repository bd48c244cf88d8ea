/*
 * Moves a sprite animation along a keyframe path. The frames array holds triples of time
 * threshold, x and y. update adds elapsed time, steps through every keyframe whose threshold has
 * passed and advances the inner animation. draw places the sprite at the base offset plus the
 * current keyframe offset. Completion depends only on elapsed time compared with the total
 * duration.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite2 implements Renderable {
    private SpriteAnimation sprite;
    // Frame-by-frame position offsets.
    private int[] frameX;
    private int[] frameY;
    private int[] frameTiming;
    // Animation settings.
    private int anchor;
    int xOffset;         // Base X offset applied to keyframe X.
    int yOffset;         // Base Y offset applied to keyframe Y.
    private int frameElapsed;     // Accumulated time within current keyframe.
    private int totalDuration;    // Total duration of the animation.
    private int type;
    private int currentOffsetX;   // Current frame's X offset.
    private int currentOffsetY;   // Current frame's Y offset.
    private int currentFrame;     // Index of the current keyframe.

    public AnimatedSprite2(SpriteAnimation anim, int xOffset, int yOffset, int[] frames, int anchor, int duration) {
        sprite = anim.copy();
        // Each keyframe takes three ints: time, then x, then y. One or two leftover values are
        // ignored. frames must hold at least one full triple, because index 0 is read below.
        int count = frames.length / 3;
        frameX = new int[count];
        frameY = new int[count];
        frameTiming = new int[count];
        for (int i = 0; i < count; i++) {
            frameTiming[i] = frames[i * 3];
            frameX[i]      = frames[i * 3 + 1];
            frameY[i]      = frames[i * 3 + 2];
        }
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        currentOffsetX = frameX[0];
        currentOffsetY = frameY[0];
        totalDuration = duration;
        currentFrame = 0;
        this.anchor = anchor;
    }

    public final void update(int delta) {
        frameElapsed += delta;
        // Thresholds are times since the last reset, not per-frame lengths, because frameElapsed
        // is only cleared by reset. One large delta can pass several keyframes, and the loop stops
        // at the last keyframe. Example: thresholds {100, 250} and elapsed 260 move frame 0 to
        // frame 1, where it stays.
        while (frameElapsed > frameTiming[this.currentFrame] && this.currentFrame < frameTiming.length - 1) {
            this.currentFrame++;
            currentOffsetX = frameX[this.currentFrame];
            currentOffsetY = frameY[this.currentFrame];
        }
        this.sprite.advance(delta);
    }

    public final void draw(Graphics g) {
        sprite.draw(g, xOffset + currentOffsetX, yOffset + currentOffsetY, anchor);
    }

    /**
     * Uses strict greater-than, so reaching the duration exactly still counts as running. Keyframe
     * thresholds play no part.
     */
    public final boolean isFinished() {
        return frameElapsed > totalDuration;
    }

    public final void reset(boolean force) {
        this.currentFrame = 0;
        this.frameElapsed = 0;
        currentOffsetX = frameX[0];
        currentOffsetY = frameY[0];
        // The inner animation restarts only when it reports itself finished or the caller forces
        // it. Otherwise it keeps its phase while the path restarts.
        if (this.sprite.finished || force) {
            this.sprite.reset();
        }
    }

    public final int getType() {
        return type;
    }

    public final void setType(int v) {
        this.type = v;
    }

    /**
     * The same point that draw passes to the sprite.
     */
    public final int getX() {
        return xOffset + currentOffsetX;
    }

    public final int getY() {
        return yOffset + currentOffsetY;
    }
}
