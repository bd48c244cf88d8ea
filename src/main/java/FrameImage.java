/*
 * Treats one image as a strip of square frames, or as a single frame, and draws one frame by
 * clipping to it and shifting the image so that frame lands in the clip. The frame layout is
 * worked out once in setImage.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameImage {

	private int horizontal;
	private Image image;
	int frameWidth;
	int frameHeight;
	int frameCount;
	private boolean singleFrame;

	public FrameImage(Image image, boolean singleFrame) {
		this.singleFrame = singleFrame;
		setImage(image);
	}

	public FrameImage(Image image) {
		setImage(image);
	}

	/**
	 * Load failures are swallowed; isLoaded then reports false.
	 */
	public FrameImage(String filename) {
		try {
			Image image = MainCanvas.loadImage(filename);
			setImage(image);
		} catch (Exception e) {
		}
	}

	public final boolean isLoaded() {
		if (image != null) {
			return true;
		} else {
			return false;
		}
	}

	private void setImage(Image img) {
		try {
			image = img;

			int width = image.getWidth();
			int height = image.getHeight();
			
			if (singleFrame) {
				horizontal = 1;
				frameHeight = height;
				frameWidth = width;
				frameCount = 1;
			} else if (width > height) { 
				horizontal = 1;
				frameHeight = height;
				frameWidth = height;
				frameCount = width / height;
			} else {
				horizontal = 0;
				frameHeight = width;
				frameWidth = width;
				frameCount = height / width;
			}

		} catch (Exception e) {
		}
	}

	public final void draw(Graphics g, int dstX, int dstY, int frame, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			dstX -= (frameWidth >> 1);
		} else if ((anchor & Graphics.RIGHT) != 0) {
			dstX -= frameWidth;
		}
		
		if ((anchor & Graphics.VCENTER) != 0) {
			dstY -= (frameHeight >> 1);
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			dstY -= (frameHeight);
		}
		
		// −1 selects the last frame; other out-of-range values draw the whole image from its
		// top-left, cut to one frame.
		if (frame == -1) {
			frame = frameCount - 1;
		}
		if (frame < 0 || frame >= frameCount) {
			g.setClip(dstX, dstY, frameWidth, frameHeight);
			g.drawImage(image, dstX, dstY, Graphics.TOP | Graphics.LEFT);
			return;
		}
		
		// The clip set here stays in place after the call.
		g.setClip(dstX, dstY, frameWidth, frameHeight);
		if (horizontal == 1) {
			g.drawImage(image, dstX - frameWidth * frame, dstY, Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(image, dstX, dstY - frameHeight * frame, Graphics.TOP | Graphics.LEFT);
		}
	}
} // end of FrameImage
