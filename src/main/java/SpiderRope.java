// SpiderRope.java: balloon carrying a cage — sets up the balloon body and cage sprites
final class SpiderRope
{
    int startX;
    int startY;

    int ropeFixedX;
    int spawnFixedX;

    private int ropeFixedY;

    AnimatedSprite2 ropeSegment; // balloon body
    AnimatedSprite2 bungeeSegment; // cage
    Projectile projectile;

    int timer;

    final Background background;

    public SpiderRope(Background background)
    {
        this.background = background;
    }

    public final void reset(int rbx, int rby)
    {
        timer = 0;
        startX = rbx;
        startY = rby;

        ropeFixedX = (background.getPositionX(rbx) - (GameImages.cage.getWidth() >> 1)) << 10;
        ropeFixedY = Background.getLevelHeight(background) << 10;

        // spawn at screen width
        spawnFixedX = MathTables.screenWidth << 10;

        ropeSegment = new AnimatedSprite2(new SpriteAnimation(new FrameImage(GameImages.balloonBody),
                MathTables.balloonDelay, true, true), spawnFixedX >> 10, ropeFixedY >> 10, MathTables.balloonStep, 20, 500);

        bungeeSegment = new AnimatedSprite2(new SpriteAnimation(new FrameImage(GameImages.cage, true),
                MathTables.cageDelay, true, true), spawnFixedX >> 10, ropeFixedY >> 10, MathTables.cageStep, 20, 500);
    }
}
