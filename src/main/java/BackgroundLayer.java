/*
 * Holds one background layer for its owning Background: a tile sheet with a looping animation, a
 * second looping animation on another sheet, fields for offsets, scroll position and size, and an
 * image that drawRepeatingImage stacks down a column.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BackgroundLayer {
	final Background owner;  // enclosing background
	FrameImage tiles;
	private Image image;	
	int frameIndex;
	SpriteAnimation primaryAnim,secondaryAnim;
	int tickCounter;
	int offsetY;
	int offsetX;
	int layerWidth;
	int layerHeight;
	int lastY;
	int scrollSpeed;
	int scrollY;
	int scrollX;
	int phase;
	public BackgroundLayer(Background parent, FrameImage tileImg,
			FrameImage fireImg, Image image	) {
		owner = parent;
		tiles = tileImg;
		layerHeight = 102;
		layerWidth = 102;
		frameIndex = -1;
		scrollSpeed = 1024; 
		
		final int frameSeq[] = { 1, 50, 2, 50, 3, 50, 2, 50,1, 50, 2, 50, 3, 50, 2, 50,1, 50 };
		final int frameSeq2[] = { 0,120,1,120,2,120,3, 120};
		
		primaryAnim = new SpriteAnimation(tileImg, frameSeq, true, false);
		secondaryAnim = new SpriteAnimation(fireImg, frameSeq2, true, false);
		
		this.image = image;
	}
	
	public final void drawRepeatingImage(Graphics g, int px, int py, int h) {
		int i = 0;
		g.setClip(px, 0, image.getWidth(), h);
		// The do-while draws at least once; with image height 40 and h 100 it draws at y 0, 40 and
		// 80, inside a clip one image wide running from y 0 to h.
		do {
			g.drawImage(image, px, i, Graphics.TOP | Graphics.LEFT);
			i += image.getHeight();
		} while (i < h);
	}
}
