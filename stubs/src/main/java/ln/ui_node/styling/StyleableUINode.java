// Stand-in for the maker's library ln.ui_node: the interface of a UI node that can be styled; the project only names it (no members).
package ln.ui_node.styling;

public interface StyleableUINode extends ln.ui_node.UINode {
}
