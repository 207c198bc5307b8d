// Stand-in for the maker's library ln.ui_x.dialog: a plain stand-in of the UI framework.
package ln.ui_x.dialog;

public class XDialog extends javax.swing.JDialog implements ln.ui_x.XWindow {

	public boolean cancel() {
		return false;
	}

	public void commit() {
	}

	public Object getTitleData() {
		return null;
	}

	public boolean isCanceled() {
		return false;
	}
}
