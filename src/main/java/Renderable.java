import javax.microedition.lcdui.Graphics;

/**
 * Contract for an animated drawable entity.
 */
public interface Renderable {

    /**
     * Advances the renderable's state by the given time delta.
     * 
     * @param dt time delta
     */
    public void update(int dt);

    /**
     * Renders the renderable to the given graphics context.
     */
    public void draw(Graphics graphics);

    /** Returns true when the renderable has finished. */
    public boolean isFinished();

    /**
     * An int tag that setType replaces; the interface puts no range on it.
     */
    public int getType();

    public void setType(int s);

    public int getX();

    public int getY();
}
