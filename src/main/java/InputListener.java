// InputListener.java: a box that takes the vertical drags of the pointer inside it
public interface InputListener
{
    boolean contains(int x, int y);

    /**
     * Receives only the vertical part of the drag.
     */
    void onDrag(int dy);
}
