// Stand-in for the maker's library ln.ui_x: a window of the UI (dialog or frame).
package ln.ui_x;

import java.awt.Rectangle;

import ln.ui_data.geom.Bounds;

public interface XWindow {

	void pack();

	void dispose();

	void setVisible(boolean visible);

	Rectangle getBounds();

	default Bounds getScreenBounds() {
		Rectangle r = getBounds();
		return Bounds.valueOf(r.x, r.y, r.width, r.height);
	}
}
