// Stand-in for the maker's library ln.ui_x.dialog: a plain stand-in of the UI framework.
package ln.ui_x.dialog;

public class OKCancelDialogBuilder<T>  {

	public boolean cancelButtonHidden() {
		return false;
	}

	public boolean cancelButtonVisible(boolean a) {
		return false;
	}

	public Object content(Object a) {
		return null;
	}

	public OKCancelDialogBuilder create() {
		return this;
	}

	public static OKCancelDialogBuilder forOKCancel(com.calnolio.lisa.ui.UIContext a) {
		return null;
	}

	public Object okayButtonText(ln.base_data.Data a) {
		return null;
	}

	public ln.ui_x.dialog.XOKCancelDialog owner(com.calnolio.lisa.ui.UIContext a) {
		return null;
	}

	public OKCancelDialogBuilder title(ln.base_data.Data<?> a) {
		return this;
	}
}
