// Stand-in for the maker's library ln.ui_x: builds a dialog with OK and Cancel buttons.
package ln.ui_x.dialog;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.ui_x.XComponent;

public class OKCancelDialogBuilder<T> extends DialogBuilder<OKCancelDialogBuilder<T>> {

	@Override
	public OKCancelDialogBuilder<T> cancelButtonVisible(boolean visible) {
		return super.cancelButtonVisible(visible);
	}

	@Override
	public OKCancelDialogBuilder<T> okayButtonText(Data<?> text) {
		return super.okayButtonText(text);
	}

	@Override
	public OKCancelDialogBuilder<T> cancelButtonText(Data<?> text) {
		return super.cancelButtonText(text);
	}

	@Override
	public OKCancelDialogBuilder<T> okayButtonIcon(Symbol symbol) {
		return super.okayButtonIcon(symbol);
	}

	@Override
	public OKCancelDialogBuilder<T> cancelButtonIcon(Symbol symbol) {
		return super.cancelButtonIcon(symbol);
	}

	@Override
	public OKCancelDialogBuilder<T> title(Data<?> title) {
		return super.title(title);
	}

	@Override
	public OKCancelDialogBuilder<T> content(XComponent content) {
		return super.content(content);
	}

	@Override
	public XOKCancelDialog create() {
		XOKCancelDialog dialog = new XOKCancelDialog(owner);
		dialog.setButtons(okayButtonText, cancelButtonText, cancelButtonVisible, okayButtonUsable);
		return init(dialog);
	}
}
