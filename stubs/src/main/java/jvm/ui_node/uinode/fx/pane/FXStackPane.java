// Stand-in for the maker's library jvm.ui_node: a JavaFX stack pane as a node of the user interface.
package jvm.ui_node.uinode.fx.pane;

import java.util.function.Consumer;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import jvm.ui_node.uinode.fx.FXNode;

public class FXStackPane extends StackPane implements FXNode {

	/** The children of the pane; inject adds one. */
	public final class ContainerChildren {
		public void inject(Object node) {
			if (node instanceof Node) {
				getChildren().add((Node) node);
			}
		}
	}

	private final ContainerChildren containerChildren = new ContainerChildren();
	private Object embedded;

	public FXStackPane(Consumer<FXStackPane> init) {
		if (init != null) {
			init.accept(this);
		}
	}

	public ContainerChildren propContainerChildren() {
		return containerChildren;
	}

	@Override
	public void setEmbedded(Object window) {
		this.embedded = window;
	}

}
