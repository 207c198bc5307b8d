// Stand-in for the maker's library ln.ui_clipboard.api: hands out the one clipboard of the application.
package ln.ui_clipboard.api;

public class ClipboardService  {

	private static final ClipboardService INSTANCE = new ClipboardService();

	private final Clipboard clipboard = new Clipboard();

	public static ClipboardService get() {
		return INSTANCE;
	}

	public Clipboard getClipboard() {
		return clipboard;
	}
}
