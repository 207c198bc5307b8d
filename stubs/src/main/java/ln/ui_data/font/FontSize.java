// Stand-in for the maker's library ln.ui_data.font: a plain stand-in of the UI framework.
package ln.ui_data.font;

public enum FontSize  {
}
