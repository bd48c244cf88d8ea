import javax.microedition.lcdui.Graphics;

// Animated sprite that moves linearly from a start to a target position over a fixed duration.
public final class Projectile implements Renderable
{
    public int x, y;
    public int targetX, targetY;
    public int payload;
    private int startX, startY;
    private int anchor;
    private int duration;
    private int age;
    private int animateUntil;
    private SpriteAnimation animation;

    // Positions in pixels; the animation advances while age <= animateUntil (or always when it is -1).
    public Projectile(SpriteAnimation anim, int x, int y, int targetX, int targetY,
                      int anchor, int duration, int animateUntil) {
        this.animation = anim.copy();
        this.x = this.startX = x;
        this.y = this.startY = y;
        this.targetX = targetX;
        this.targetY = targetY;
        this.anchor = anchor;
        this.duration = duration;
        this.animateUntil = animateUntil;
        this.age = 0;
    }

    // Interpolates the position by age / duration; at the end it stands exactly on the target.
    public final void update(int time) {
        this.age += time;
        int prog = this.age;
        // Clamped so the sprite stops on the target. For example, start 10, target 110, duration
        // 500 and age 250 give 10 + 100 * 250 / 500 = 60.
        if (prog > this.duration) {
            prog = this.duration;
        }
        this.x = this.startX + (this.targetX - this.startX) * prog / this.duration;
        this.y = this.startY + (this.targetY - this.startY) * prog / this.duration;
        if (this.animateUntil >= this.age || this.animateUntil == -1) {
            this.animation.advance(time);
        }
    }

    public final void draw(Graphics g) {
        this.animation.draw(g, this.x, this.y, this.anchor);
    }

    public final boolean isFinished() {
        // Finished only once age passes duration, so one update can still leave it drawn exactly
        // on the target.
        if (this.age > this.duration) return true;
        return false;
    }

    public final int getType() { return this.payload; }
    public final void setType(int v) { this.payload = v; }

    // Current position in pixels.
    public final int getX() { return this.x; }
    public final int getY() { return this.y; }
}
