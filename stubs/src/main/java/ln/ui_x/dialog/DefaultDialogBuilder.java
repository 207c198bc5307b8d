// Stand-in for the maker's library ln.ui_x.dialog: a plain stand-in of the UI framework.
package ln.ui_x.dialog;

public class DefaultDialogBuilder  {
}
