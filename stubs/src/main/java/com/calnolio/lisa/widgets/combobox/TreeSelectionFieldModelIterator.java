// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: walks the paths of a tree selection field's tree, depth first, from a start level.
package com.calnolio.lisa.widgets.combobox;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.NoSuchElementException;
import java.util.Set;

import javax.swing.tree.TreePath;

import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;

public class TreeSelectionFieldModelIterator implements java.util.Iterator<TreeSelectionFieldTreePath> {

	private final LNTreeTableModel model;
	private final Deque<TreePath> stack = new ArrayDeque<>();
	private final Set<TreeSelectionFieldTreePath> skip;
	private final int startLevel;

	/** Iterates the tree of the model; paths in skip are left out, and so is the root unless wanted. */
	public TreeSelectionFieldModelIterator(boolean withRoot, DefaultTreeSelectionFieldModel model, int startLevel, boolean depthFirst, Set<TreeSelectionFieldTreePath> skip) {
		this.model = model.getTreeTableModel();
		this.skip = skip;
		this.startLevel = startLevel;
		if (this.model != null && this.model.getRoot() != null) {
			TreePath root = new TreePath(this.model.getRoot());
			if (withRoot) {
				stack.push(root);
			} else {
				pushChildren(root);
			}
		}
	}

	private void pushChildren(TreePath path) {
		Object node = path.getLastPathComponent();
		for (int i = model.getChildCount(node) - 1; i >= 0; i--) {
			stack.push(path.pathByAddingChild(model.getChild(node, i)));
		}
	}

	private TreeSelectionFieldTreePath nextPath;

	@Override
	public boolean hasNext() {
		while (nextPath == null && !stack.isEmpty()) {
			TreePath path = stack.pop();
			pushChildren(path);
			TreeSelectionFieldTreePath candidate = new TreeSelectionFieldTreePath(path);
			if (skip == null || !skip.contains(candidate)) {
				nextPath = candidate;
			}
		}
		return nextPath != null;
	}

	@Override
	public TreeSelectionFieldTreePath next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		TreeSelectionFieldTreePath result = nextPath;
		nextPath = null;
		return result;
	}

}
