// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: the tree path chosen in a tree selection field (maybe none).
package com.calnolio.lisa.widgets.combobox;

import javax.swing.tree.TreePath;

public final class TreeSelectionFieldTreePath {

	public static final TreeSelectionFieldTreePath EMPTY = new TreeSelectionFieldTreePath(null);

	private final TreePath treePath;

	public TreeSelectionFieldTreePath(TreePath treePath) {
		this.treePath = treePath;
	}

	public TreePath getTreePath() {
		return treePath;
	}

	public boolean isEmpty() {
		return treePath == null;
	}
}
