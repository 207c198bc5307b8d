// Stand-in for the maker's library ln.ui_x.optionpane: the answer the user gave in an option pane.
package ln.ui_x.optionpane;

public enum Answer {
	YES, NO, CANCEL
}
