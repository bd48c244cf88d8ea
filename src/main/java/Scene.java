import javax.microedition.lcdui.Graphics;

// A screen driven by the main canvas.
public interface Scene
{
    void draw(Graphics g);

    void advance(long dt);

    void start();

    void pause();

    void resume();

    void stop();

    void reset();

    void setState(int s);

    void onKey(int keyCode);

    // Pointer event handler (touch/mouse).
    void onPointer(int x, int y, int action);
}
