import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Sprite that moves with a velocity and an acceleration in 10-bit fixed point.
public final class AnimatedSprite implements Renderable
{
    private int xFixed;
    private int yFixed;
    private int velX, velY, accelX, accelY;
    private int type;
    private int age;
    private int lifetime;
    private int animateUntil;
    private int layer;
    private SpriteAnimation animation;

    // Builds a single-image animation at 100 ms per frame; only the vertical velocity and
    // acceleration are taken from the arguments. Lifetime is 2000 ms and the animation never stops.
    public AnimatedSprite(Image img, int x, int y, int t, int vx, int vy,
                          int ax, int ay, int ptX, int ptY) {
        // Frame durations for the animation: {0, 100}
        int[] durations = { 0, 100 };
        FrameImage frame = new FrameImage(img, true);
        SpriteAnimation anim = new SpriteAnimation(frame, durations, true, false);
        this.animation = anim.copy();
        // Positions are 10-bit fixed point, so x = 5 is stored as 5120 and >> 10 gives back 5. For
        // negative values >> rounds toward minus infinity.
        this.xFixed = x << 10;
        this.yFixed = y << 10;
        this.velX = 0;
        this.velY = vx;
        this.accelX = 0;
        this.accelY = ax;
        this.layer = 3;
        this.lifetime = 2000;
        // -1 makes update advance the animation on every call, whatever the age.
        this.animateUntil = -1;
        this.layer = 3;
    }

    // Copies a prebuilt animation; caller supplies velocity, vertical acceleration,
    // lifetime and the age until which the animation advances (-1 = always).
    public AnimatedSprite(SpriteAnimation anim, int x, int y, int vx, int vy,
                          int life, int ax, int ay, int lifetime, int animateUntil) {
        this.animation = anim.copy();
        this.xFixed = x << 10;
        this.yFixed = y << 10;
        this.velX = vx;
        this.velY = vy;
        this.accelX = 0;
        this.accelY = ax;
        this.layer = 3;
        this.lifetime = lifetime;
        this.animateUntil = animateUntil;
        this.layer = 3;
    }

    // age += time, pos += vel, vel += accel; the animation advances while age <= animateUntil
    // (or always when animateUntil is -1).
    public final void update(int time) {
        this.age += time;
        // Position moves before velocity takes the acceleration, so the first step uses the
        // starting velocity unchanged.
        this.xFixed += this.velX;
        this.yFixed += this.velY;
        this.velX += this.accelX;
        this.velY += this.accelY;
        // With animateUntil >= 0 the animation freezes on its current frame once age passes it,
        // while the sprite keeps moving.
        if (this.animateUntil >= this.age || this.animateUntil == -1) {
            this.animation.advance(time);
        }
    }

    public final void draw(Graphics g) {
        this.animation.draw(g, this.xFixed >> 10, this.yFixed >> 10, this.layer);
    }

    public final boolean isFinished() {
        // The check is strict: at age == lifetime the sprite is still live.
        if (this.age > this.lifetime) return true;
        return false;
    }

    public final int getType() { return this.type; }
    public final void setType(int v) { this.type = v; }

    // Current position in pixels.
    public final int getX() { return this.xFixed >> 10; }
    public final int getY() { return this.yFixed >> 10; }
}
