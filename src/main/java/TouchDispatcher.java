/*
 * Keeps drag handlers in the order added and passes a drag to one of them: the most recently added
 * handler whose contains(x, y) is true receives only dy.
 */
import java.util.Vector;

public final class TouchDispatcher {
	public Vector handlers;

	public TouchDispatcher() {
		handlers = new Vector();
	}

	public final void addHandler(InputListener handler) {
		if (handlers == null)
			handlers = new Vector();
		handlers.addElement(handler);
	}

	public final void dispatchDrag(int x, int y, int dx, int dy) {
		InputListener handler;
		int i = handlers.size() - 1; 
		for (; i >= 0; i--) {
			handler = (InputListener) handlers.elementAt(i);
			if (handler != null && handler.contains(x, y)) {
				handler.onDrag(dy);
				return;
			}
		}
	}
}
