// Stand-in for the maker's library ln.ui_data.geom: a plain stand-in of the UI framework.
package ln.ui_data.geom;

public enum Size  {
}
