/**
 * One board piece, holding a kind, flag bits, an optional sprite animation, and position and
 * offset values in 1/1024 units that tick(mode, dt) animates according to the mode the caller
 * passes. Mode 3 ramps the position from the setPosition point to zero, mode 1 pulls the
 * setVelocity offsets back to zero with overshoot, and mode 4 counts rank down. Each of these
 * returns true until settled, while mode 2 and unknown modes return false at once. getX and getY
 * scale position plus offset by Background.emptyWidth.
 */
public final class Piece {

    public static int FLAG_WEB = 2;
    public static int FLAG_CAGE = 4;
    /**
     * Computed once when the class is loaded, so screenWidth must already be set: width 240 gives
     * 12 << 10 = 12288, the cap on the per-tick step in mode 1.
     */
    private final static int maxStep = MathTables.screenWidth / 20 << 10;
    private int stallTime;
    private int flags;
    private int startX;
    private int startY;
    private int posX;
    private int posY;
    private SpriteAnimation target;
    private int kind;
    private int rank;
    private int velX;
    private int velY;
    private int accelX;
    private int accelY;
    private int timeLeft;
    private int bounces;
    private static int speedScale;

    /**
     * level must be non-zero; level 3 gives 1023/3 = 341, so a rank of 682 reads as 2.
     */
    public static void setSpeed(int level) {
        speedScale = 1023 / level;
    }

    public static Piece create() {
        return new Piece(0, 0);
    }

    private Piece(int size, int initVelocity) {
        this.timeLeft = 0;
        this.flags = 0;
        this.kind = size;
        this.velX = 0;
        this.velY = 0;
        this.accelX = 0;
        this.accelY = 0;
        this.rank = 0;
        this.stallTime = 0;
        this.target = null;
        this.bounces = 0;
    }

    public static Piece createRandom() {
        int sharedRandom = randomKind();
        return new Piece(sharedRandom, 0);
    }

    public static int randomKind() {
        return GameBoard.random.nextInt(5) + 1;
    }

    public static Piece createOfKind(int kind) {
        return new Piece(kind, 0);
    }

    public final void setTarget(SpriteAnimation theTarget) {
        this.target = theTarget;
    }

    public final void update(int dt) {
        if (this.target != null) {
            this.target.advance(dt);
        }
        if (this.target != null && this.target.finished) {
            this.target = null;
        }
    }

    public final SpriteAnimation getTarget() {
        return this.target;
    }

    public final boolean isDone() {
        if (this.kind == 0) {
            return true;
        }
        return false;
    }

    public final int getKind() {
        return this.kind;
    }

    public final void setVelocity(int vX, int vY) {
        this.velY = vY << 10;
        this.velX = vX << 10;
        this.bounces = 2;
    }

    public final void setPosition(int x, int y, boolean animate) {
        // The start point is always kept; with animate the piece also jumps there with 200 ms
        // left, otherwise it starts at zero with 400 ms.
        startX = x << 10;
        startY = y << 10;
        if (animate) {
            this.posX = x << 10;
            this.posY = y << 10;
            this.timeLeft = 200;
        } else {
            this.posX = 0;
            this.posY = 0;
            this.timeLeft = 400;
        }
    }

    public final int getX() {
        // Position plus offset in 1/1024 units, times emptyWidth: posX 3 << 10 with offset 0 and
        // emptyWidth 20 gives 60.
        return ((this.posX + this.velX) * Background.emptyWidth) >> 10;
    }

    public final int getY() {
        return ((this.posY + this.velY) * Background.emptyWidth) >> 10;
    }

    public final boolean tick(int mode, int dt) {
        if (mode == 3) {
            this.timeLeft -= dt;
            if (this.timeLeft < 0) {
                this.timeLeft = 0;
            }
            // With more than 200 ms left the first ramp runs, then the second repeats it from the
            // start point, so a 400 ms run sweeps from start to zero twice. Example: start (2<<10,
            // 0) with 200 ms left and dt 50 leaves 150 ms, giving posX 150*2048/200 = 1536.
            if (this.timeLeft > 200) {
                int elapsed200 = this.timeLeft - 200;
                this.posX = (elapsed200 * startX) / 200;
                this.posY = (elapsed200 * startY) / 200;
            } else {
                this.posX = (this.timeLeft * startX) / 200;
                this.posY = (this.timeLeft * startY) / 200;
            }
            // Reports done once both coordinates reach zero, which happens immediately when the
            // start point is the origin.
            if (this.posY == 0 && this.posX == 0) {
                return false;
            }
            return true;
        }
        if (mode == 2) {
            return false;
        }
        if (mode == 1) {
            boolean active = false;
            // Each axis moves its offset toward zero by an accelerating step capped at maxStep. On
            // crossing zero it rebounds to 300/(bounces+1) with a smaller step while bounces last,
            // and otherwise stops at zero. Example: setVelocity(-1, 0) gives -1024, then -534
            // after one tick, then 446, which rebounds to 100 with accelX 980 and bounces 1.
            if (this.velY < 0) {
                active = true;
                this.accelY += 0x1ea;
                if (this.accelY > maxStep) {
                    this.accelY = maxStep;
                }
                this.velY += this.accelY;
                if (this.velY > 0) {
                    // bounces is shared by both axes, so a rebound on one axis leaves fewer for
                    // the other.
                    if (this.bounces > 0) {
                        this.velY = 300 / (this.bounces + 1);
                        this.accelY = this.bounces * 0x1ea;
                        this.bounces--;
                    } else {
                        this.velY = 0;
                    }
                }
            } else if (this.velY > 0) {
                active = true;
                this.accelY -= 0x1ea;
                if (this.accelY < (-maxStep)) {
                    this.accelY = -maxStep;
                }
                this.velY += this.accelY;
                if (this.velY < 0) {
                    if (this.bounces > 0) {
                        this.velY = (-300) / (this.bounces + 1);
                        this.accelY = (-this.bounces) * 0x1ea;
                        this.bounces--;
                    } else {
                        this.velY = 0;
                    }
                }
            }
            if (this.velX < 0) {
                active = true;
                this.accelX += 0x1ea;
                if (this.accelX > maxStep) {
                    this.accelX = maxStep;
                }
                this.velX += this.accelX;
                if (this.velX > 0) {
                    if (this.bounces > 0) {
                        this.velX = 300 / (this.bounces + 1);
                        this.accelX = this.bounces * 0x1ea;
                        this.bounces--;
                    } else {
                        this.velX = 0;
                    }
                }
            } else if (this.velX > 0) {
                active = true;
                this.accelX -= 0x1ea;
                if (this.accelX < (-maxStep)) {
                    this.accelX = -maxStep;
                }
                this.velX += this.accelX;
                if (this.velX < 0) {
                    if (this.bounces > 0) {
                        this.velX = (-300) / (this.bounces + 1);
                        this.accelX = (-this.bounces) * 0x1ea;
                        this.bounces--;
                    } else {
                        this.velX = 0;
                    }
                }
            }
            // True whenever either offset was non-zero on entry; the tick after both reach zero
            // clears all motion and returns false.
            if (active) {
                return true;
            }
            this.velX = 0;
            this.velY = 0;
            clearMotion();
            return false;
        }
        if (mode == 4) {
            // Mode 4 ignores dt and steps by a fixed 30, after counting down any positive
            // stallTime: rank 50 returns true with 20 left, and the next call returns false with
            // rank clamped to 0.
            if (this.stallTime > 0) {
                this.stallTime -= 30;
                return true;
            }
            boolean finished = true;
            this.rank -= 30;
            if (this.rank < 0) {
                this.rank = 0;
            } else {
                finished = false;
            }
            if (!finished) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final void resetDrift() {
        accelY = -200;
        accelX = -200;
    }

    public final void setKind(int newKind) {
        this.kind = newKind;
    }

    public final void clearMotion() {
        this.velX = 0;
        this.velY = 0;
        this.posX = 0;
        this.posY = 0;
        this.accelX = 0;
        this.accelY = 0;
    }

    public final void clearFlag(int mask) {
        this.flags &= (~0 & (~mask));
    }

    public final int getRank() {
        return this.rank / speedScale;
    }

    public final boolean isWebbed() {
        if ((FLAG_WEB & this.flags) != 0) {
            return true;
        }
        return false;
    }

    public final void addFlag(int mask) {
        this.flags |= mask;
    }

    public static boolean isSameKind(int a, int b) {
        // True only for equal kinds from 1 to 99; 0 and kinds of 100 or more never match.
        if (a > 0 && a < 100 && b < 100) {
            if (a == b) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final boolean isFinished() {
        if (this.kind >= 100) {
            return true;
        }
        return false;
    }

    public final boolean isCaged() {
        if ((FLAG_CAGE & this.flags) != 0) {
            return true;
        }
        return false;
    }
}
