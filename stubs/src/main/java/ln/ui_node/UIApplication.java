// Stand-in for the maker's library ln.ui_node: the interface of the application of the UI node toolkit; the project only names it (no members).
package ln.ui_node;

public interface UIApplication {
}
