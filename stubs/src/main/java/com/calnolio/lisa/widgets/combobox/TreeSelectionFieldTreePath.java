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

	@Override
	public boolean equals(Object o) {
		return o instanceof TreeSelectionFieldTreePath && java.util.Objects.equals(treePath, ((TreeSelectionFieldTreePath) o).treePath);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(treePath);
	}

	public boolean isEmpty() {
		return treePath == null;
	}
}
