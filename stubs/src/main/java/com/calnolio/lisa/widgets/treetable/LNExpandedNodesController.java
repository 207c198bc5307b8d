// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: keeps which nodes of a tree table are expanded and which one is selected.
package com.calnolio.lisa.widgets.treetable;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.tree.TreePath;

public class LNExpandedNodesController  {

	private final LNTreeTableModel model;
	private final Set<TreePath> expandedNodes = new LinkedHashSet<>();
	private TreePath selectedNode;

	public LNExpandedNodesController(LNTreeTableModel model) {
		this.model = model;
	}

	public TreePath[] getExpandedNodes() {
		return expandedNodes.toArray(new TreePath[0]);
	}

	public void setExpandedNodes(TreePath[] paths) {
		expandedNodes.clear();
		for (TreePath path : paths) {
			expandedNodes.add(path);
		}
	}

	public TreePath getSelectedNode() {
		return selectedNode;
	}

	public void setSelectedNode(TreePath path) {
		this.selectedNode = path;
	}

	/** Expands every node below the root that has children. */
	public void expandAll() {
		Object root = model.getRoot();
		if (root != null) {
			expandBelow(new TreePath(root));
		}
	}

	private void expandBelow(TreePath path) {
		Object node = path.getLastPathComponent();
		int count = model.getChildCount(node);
		if (count > 0) {
			expandedNodes.add(path);
			for (int i = 0; i < count; i++) {
				expandBelow(path.pathByAddingChild(model.getChild(node, i)));
			}
		}
	}
}
