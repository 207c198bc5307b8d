// Stand-in for the maker's library ln.ui_x: what a dialog ended with: whether the user cancelled.
package ln.ui_x.dialog.result;

public class DialogResult {

	private final boolean dialogCanceled;

	public DialogResult(boolean dialogCanceled) {
		this.dialogCanceled = dialogCanceled;
	}

	public boolean wasDialogCanceled() {
		return dialogCanceled;
	}

	/** The value kept under the key; declared here so that it stays generic on a raw ResultMap too. */
	@SuppressWarnings("unchecked")
	public <V> V get(Object key) {
		return (V) value(key);
	}

	protected Object value(Object key) {
		return null;
	}
}
