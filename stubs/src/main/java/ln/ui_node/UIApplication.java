// Stand-in for the maker's library ln.ui_node: a plain stand-in of the UI framework.
package ln.ui_node;

public interface UIApplication {
}
