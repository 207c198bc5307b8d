// Stand-in for the maker's library ln.ui_visual: a plain stand-in of the UI framework.
package ln.ui_visual;

public interface VisualApplication  {
}
