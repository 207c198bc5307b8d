// Stand-in for the maker's library ln.ui_node.window.master: a plain stand-in of the UI framework.
package ln.ui_node.window.master;

public interface UIMasterWindow  {
}
