// Stand-in for the maker's library ln.ui_focus: a plain stand-in of the UI framework.
package ln.ui_focus;

public class FocusManager<T>  {

	public Object propFocusOwner() {
		return null;
	}
}
