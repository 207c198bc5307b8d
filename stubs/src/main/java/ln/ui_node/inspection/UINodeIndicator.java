// Stand-in for the maker's library ln.ui_node.inspection: a plain stand-in of the UI framework.
package ln.ui_node.inspection;

public class UINodeIndicator  {
}
