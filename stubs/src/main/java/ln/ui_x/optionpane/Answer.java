// Stand-in for the maker's library ln.ui_x.optionpane: a plain stand-in of the UI framework.
package ln.ui_x.optionpane;

public class Answer  {
}
