// Stand-in for the maker's library ln.ui_x.frame: a plain stand-in of the UI framework.
package ln.ui_x.frame;

public class XFrame extends javax.swing.JFrame implements ln.ui_x.XWindow {

	public void centerToScreen() {
	}

	public Object getDelegate() {
		return null;
	}

	public Object getTitleData() {
		return null;
	}
}
