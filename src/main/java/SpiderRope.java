// SpiderRope.java: balloon carrying a cage — sets up the balloon body and cage sprites
final class SpiderRope
{
    /**
     * The grid cell that reset was last given.
     */
    int column;
    int row;

    int endX;
    int posX;

    private int ropeFixedY;

    AnimatedSprite2 ropeSegment; // balloon body
    AnimatedSprite2 bungeeSegment; // cage
    Projectile dropSprite;

    int stage;

    final Background owner;

    public SpiderRope(Background background)
    {
        this.owner = background;
    }

    public final void reset(int rbx, int rby)
    {
        stage = 0;
        column = rbx;
        row = rby;

        // The end x in 10-bit fixed point, placing the cage centred on the owner's column.
        endX = (owner.centerX(rbx) - (GameImages.cage.getWidth() >> 1)) << 10;
        ropeFixedY = Background.originYOf(owner) << 10;

        // spawn at screen width
        posX = MathTables.screenWidth << 10;

        // Both sprites start at the right screen edge on the same y, using images from
        // GameImages.loadBalloon, so that loader has to run first.
        ropeSegment = new AnimatedSprite2(new SpriteAnimation(new FrameImage(GameImages.balloonBody),
                MathTables.balloonDelay, true, true), posX >> 10, ropeFixedY >> 10, MathTables.balloonStep, 20, 500);

        bungeeSegment = new AnimatedSprite2(new SpriteAnimation(new FrameImage(GameImages.cage, true),
                MathTables.cageDelay, true, true), posX >> 10, ropeFixedY >> 10, MathTables.cageStep, 20, 500);
    }
}
