import javax.microedition.lcdui.Graphics;

// Sprite that flies to a target while circling around its path, then settles.
public final class FadingSprite implements Renderable
{
    private int posX, posY;
    private int type;
    private int maxRadius, angle;
    private int elapsed;
    private int targetX, targetY;
    private int originX, originY;
    private int riseDuration;
    private int fadeDuration;
    private int totalDuration;
    private int radius;
    private int layer;
    private SpriteAnimation animation;

    // Defaults: maxRadius=100, totalDuration=800, riseDuration=500, fadeDuration=300,
    // layer=3. Only the animation, start and target positions are taken from the arguments.
    public FadingSprite(SpriteAnimation anim, int x, int y, int tx, int ty,
                        int unused1, int unused2, int unused3, int unused4, int unused5) {
        this.layer = 3;
        this.maxRadius = 100;
        this.totalDuration = 800;
        this.riseDuration = 500;
        this.fadeDuration = 300;
        this.elapsed = 0;
        this.angle = 0;
        // Target and origin are stored in 10-bit fixed point, like the position.
        this.targetX = tx << 10;
        this.targetY = ty << 10;
        this.originX = x << 10;
        this.originY = y << 10;
        this.posX = this.originX;
        this.posY = this.originY;
        this.animation = anim.copy();
        this.radius = 0;
    }

    // Three phases:
    //   elapsed < riseDuration: move from origin to target while the radius grows;
    //   elapsed < totalDuration: stay at the target while the radius shrinks;
    //   otherwise: radius = 0.
    // In the first two phases the position is offset by radius * (sin, cos)(angle) and angle += 5.
    public final void update(int time) {
        this.elapsed += time;
        if (this.elapsed < this.riseDuration) {
            // Rise phase.
            int dx = this.targetX - this.originX;
            // Multiplying before dividing keeps precision. Example: origin 0, target 100 px,
            // elapsed 250 of 500 gives 50 px.
            this.posX = this.originX + dx * this.elapsed / this.riseDuration;
            dx = this.targetY - this.originY;
            this.posY = this.originY + dx * this.elapsed / this.riseDuration;
            // The radius grows linearly to maxRadius at riseDuration, for example 50 at 250 ms.
            this.radius = this.maxRadius * this.elapsed / this.riseDuration;
        } else if (this.elapsed < this.totalDuration) {
            // Fade phase.
            this.posX = this.targetX;
            this.posY = this.targetY;
            // The radius falls from maxRadius at 500 ms to 0 at 800 ms, for example 50 at 650 ms.
            this.radius = this.maxRadius * (this.fadeDuration - (this.elapsed - this.riseDuration))
                    / this.fadeDuration;
        } else {
            // Finished.
            this.radius = 0;
        }
        if (this.elapsed < this.totalDuration) {
            // Circular orbit around the current point.
            int orbitRadius = this.radius;
            // Both phases above overwrite posX/posY first, so the offset does not build up between
            // calls. Once elapsed reaches totalDuration the last offset stays in place.
            int sinAngle = orbitRadius * MathTables.sin(this.angle);
            int cosAngle = -orbitRadius * MathTables.cos(this.angle);
            this.posX += sinAngle;
            this.posY += cosAngle;
            // The angle steps per update call, not per millisecond, so spin speed follows the
            // update rate.
            this.angle += 5;
        }
        this.animation.advance(time);
    }

    public final void draw(Graphics g) {
        this.animation.draw(g, this.posX >> 10, this.posY >> 10, this.layer);
    }

    public final boolean isFinished() {
        // Strict check: at exactly 800 ms the sprite is not yet finished.
        if (this.elapsed > this.totalDuration) return true;
        return false;
    }

    public final int getType() { return this.type; }
    public final void setType(int v) { this.type = v; }

    // Current position in pixels.
    public final int getX() { return this.posX >> 10; }
    public final int getY() { return this.posY >> 10; }
}
