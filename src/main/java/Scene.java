import javax.microedition.lcdui.Graphics;

// A screen driven by the main canvas.
public interface Scene
{
    void draw(Graphics g);

    /**
     * dt is a long here, unlike the int time taken by the sprites.
     */
    void advance(long dt);

    void activateSelected();

    void selectUp();

    void selectDown();

    void selectRight();

    void selectLeft();

    void onRelease(int x);

    void onPress(int x);

    // Pointer event handler (touch/mouse).
    void onDrag(int x, int y, int prevX);
}
