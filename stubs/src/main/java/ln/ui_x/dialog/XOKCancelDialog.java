// Stand-in for the maker's library ln.ui_x.dialog: a plain stand-in of the UI framework.
package ln.ui_x.dialog;

public class XOKCancelDialog extends XDialog {

	private boolean oKButtonUsable;

	public void close() {
	}

	public Object getOkButton() {
		return null;
	}

	public boolean isCanceled() {
		return false;
	}

	public void setOKButtonUsable(boolean a) {
		this.oKButtonUsable = a;
	}
}
