// Stand-in for the maker's library ln.ui_clipboard.api: a plain stand-in of the UI framework.
package ln.ui_clipboard.api;

public class ClipboardService  {

	public static Object get() {
		return null;
	}
}
