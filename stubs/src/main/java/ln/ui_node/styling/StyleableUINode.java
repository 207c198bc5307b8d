// Stand-in for the maker's library ln.ui_node.styling: a plain stand-in of the UI framework.
package ln.ui_node.styling;

public interface StyleableUINode extends ln.ui_node.UINode {
}
