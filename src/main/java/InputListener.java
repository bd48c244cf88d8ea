// InputListener.java: input event callback interface for key and touch events
public interface InputListener
{
    boolean onTouch(int x, int y);

    void onKey(int keyCode);
}
