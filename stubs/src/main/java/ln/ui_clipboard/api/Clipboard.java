// Stand-in for the maker's library ln.ui_clipboard: the type Clipboard, which the project only names (no member of it is called).
package ln.ui_clipboard.api;

public class Clipboard  {
}
