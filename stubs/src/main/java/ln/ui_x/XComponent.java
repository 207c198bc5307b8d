// Stand-in for the maker's library ln.ui_x: a Swing component that finds the window it sits in.
package ln.ui_x;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

public interface XComponent {

	default XWindow getXWindowOrNull() {
		Window w = this instanceof Component ? SwingUtilities.getWindowAncestor((Component) this) : null;
		return w instanceof XWindow ? (XWindow) w : null;
	}

	default XWindow getXWindow() {
		return getXWindowOrNull();
	}
}
