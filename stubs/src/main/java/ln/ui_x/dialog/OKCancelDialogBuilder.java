// Stand-in for the maker's library ln.ui_x: builds a dialog with OK and Cancel buttons.
package ln.ui_x.dialog;

public class OKCancelDialogBuilder<T> extends DialogBuilder<OKCancelDialogBuilder<T>> {

	@Override
	public OKCancelDialogBuilder<T> cancelButtonVisible(boolean visible) {
		return super.cancelButtonVisible(visible);
	}

	@Override
	public XOKCancelDialog create() {
		XOKCancelDialog dialog = new XOKCancelDialog(owner);
		dialog.setButtons(okayButtonText, cancelButtonText, cancelButtonVisible, okayButtonUsable);
		return init(dialog);
	}
}
