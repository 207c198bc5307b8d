// Stand-in for the maker's library com.calnolio.common: the tree model of the DOM editor's explorer: the elements of a DOM and the controller of what the user may do with them.
package com.calnolio.common.dom.base.section;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

public class DOMExplorerViewModel implements TreeModel {

	private final com.calnolio.common.dom.base.node.AbstractDOMRootNode root;
	private final DefaultDOMUserInteractionController interactionController;
	private final java.util.List<TreeModelListener> listeners = new java.util.ArrayList<>();

	public DOMExplorerViewModel(com.calnolio.common.dom.base.DOMUIContext uiContext, com.calnolio.common.dom.base.node.AbstractDOMRootNode root, com.calnolio.common.dom.base.section.DOMExplorerConfig explorerConfig, com.calnolio.common.dom.base.section.DefaultDOMUserInteractionController interactionController) {
		this.root = root;
		this.interactionController = interactionController;
		interactionController.setViewModel(this);
	}

	public DefaultDOMUserInteractionController getInteractionController() {
		return interactionController;
	}

	/** The children of the element changed (one added or removed). */
	public void fireStructureChanged(AbstractDOMNode parent) {
		java.util.LinkedList<Object> path = new java.util.LinkedList<>();
		for (AbstractDOMNode n = parent; n != null; n = n.getParent()) {
			path.addFirst(n);
		}
		TreeModelEvent event = new TreeModelEvent(this, new TreePath(path.toArray()));
		new java.util.ArrayList<>(listeners).forEach(l -> l.treeStructureChanged(event));
	}

	@Override
	public Object getRoot() {
		return root;
	}

	@Override
	public Object getChild(Object parent, int index) {
		return ((AbstractDOMNode) parent).getChildren().get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		return ((AbstractDOMNode) parent).getChildren().size();
	}

	@Override
	public boolean isLeaf(Object node) {
		return getChildCount(node) == 0;
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return ((AbstractDOMNode) parent).getChildren().indexOf(child);
	}

	@Override
	public void addTreeModelListener(TreeModelListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener listener) {
		listeners.remove(listener);
	}
}
