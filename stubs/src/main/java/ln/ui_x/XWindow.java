// Stand-in for the maker's library ln.ui_x: a window of the UI (dialog or frame).
package ln.ui_x;

import java.awt.Rectangle;

public interface XWindow {

	void pack();

	void dispose();

	void setVisible(boolean visible);

	Rectangle getBounds();

	default Rectangle getScreenBounds() {
		return getBounds();
	}
}
