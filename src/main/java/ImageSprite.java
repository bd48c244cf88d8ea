import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ImageSprite.java: a UI button renderer drawn from a single sprite sheet with two states (up/down)
final class ImageSprite extends Bounds
{
    Image image;

    /**
     * The second and third arguments are stored as width and height.
     */
    public ImageSprite(Image image, int numFrames, int paddingY)
    {
        super.width = numFrames;
        this.height = paddingY;
        this.image = image;
    }

    /**
     * Nothing is drawn or made clickable while the sprite is inactive.
     */
    public final void draw(Graphics g, int x, int y, int anchor)
    {
        if (!isActive())
        {
            return;
        }

        // Adjust position based on anchor point
        if ((anchor & Graphics.RIGHT) != 0)
        {
            x -= image.getWidth();
        }
        else if ((anchor & Graphics.HCENTER) != 0)
        {
            x -= image.getWidth() >> 1;
        }

        if ((anchor & Graphics.BOTTOM) != 0)
        {
            // Only one state, half the image, is visible, so BOTTOM subtracts half the height and
            // VCENTER subtracts a quarter.
            y -= image.getHeight() >> 1;
        }
        else if ((anchor & Graphics.VCENTER) != 0)
        {
            y -= image.getHeight() >> 2;
        }

        // Sprite sheet is divided into 2 vertical states
        // Draw top half normally, bottom half when the second state is set
        int frameOffset = isHidden() ? image.getHeight() >> 1 : 0;

        ClipUtil.setClip(g, x, y, image.getWidth(), image.getHeight() >> 1);
        g.drawImage(image, x, y - frameOffset, Graphics.TOP | Graphics.LEFT);

        // The hit region covers exactly the visible half, at the adjusted position.
        HitRegions.addItemRegion(x, y, image.getWidth(), image.getHeight() >> 1, this);
    }
}
