// Stand-in for the maker's library ln.ui_data: a plain stand-in of the UI framework.
package ln.ui_data;

public class ColorStore  {
}
