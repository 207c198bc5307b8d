// Stand-in for the maker's library ln.ui_x: a dialog result holding one value.
package ln.ui_x.dialog.result;

public class GenericResult<T> extends DialogResult {

	private final T result;

	public GenericResult(boolean dialogCanceled, T result) {
		super(dialogCanceled);
		this.result = result;
	}

	public T getResult() {
		return result;
	}
}
