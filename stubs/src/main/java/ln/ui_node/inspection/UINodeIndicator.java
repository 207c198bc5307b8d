// Stand-in for the maker's library ln.ui_node: the type UINodeIndicator, which the project only names (no member of it is called).
package ln.ui_node.inspection;

public class UINodeIndicator  {
}
