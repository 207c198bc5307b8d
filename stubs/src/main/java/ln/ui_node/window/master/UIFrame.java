// Stand-in for the maker's library ln.ui_node: the type UIFrame, which the project only names (no member of it is called).
package ln.ui_node.window.master;

public class UIFrame  {
}
