// Stand-in for the maker's library ln.ui_x.dialog.result: a plain stand-in of the UI framework.
package ln.ui_x.dialog.result;

public class ResultMap<T>  {

	public int get(String a) {
		return 0;
	}

	public java.io.File get(Object a) {
		return null;
	}

	public void set(java.awt.Component a, java.awt.Component b) {
	}

	public void set(java.awt.Component a, String b) {
	}

	public void set(String a, java.awt.Component b) {
	}

	public void set(String a, ln.base_data.text.Name b) {
	}

	public void set(String a, String b) {
	}

	public void set(String a, int b) {
	}

	public void set(java.awt.Component a, boolean b) {
	}

	public void set(java.awt.Component a, ln.base_data.text.Name b) {
	}

	public boolean wasDialogCanceled() {
		return false;
	}
}
