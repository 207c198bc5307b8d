// Stand-in for the maker's library ln.ui_x.dialog.result: a plain stand-in of the UI framework.
package ln.ui_x.dialog.result;

public class GenericResult<T>  {

	public Object getResult() {
		return null;
	}

	public boolean wasDialogCanceled() {
		return false;
	}
}
