// Stand-in for the maker's library ln.ui_node.window.master: a top window of the node UI (it has no parent).
package ln.ui_node.window.master;

public interface UIMasterWindow extends ln.ui_node.window.UIParentWindow {
}
