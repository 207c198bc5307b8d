// Stand-in for the maker's library jvm.ui_node: a JavaFX node of the user interface, which can be embedded in a window.
package jvm.ui_node.uinode.fx;

public interface FXNode extends ln.ui_node.UINode {

	/** Tells the node the window it is shown in. */
	void setEmbedded(Object window);
}
