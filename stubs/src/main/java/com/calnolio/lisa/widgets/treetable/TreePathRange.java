// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: a row (tree path) and a range of its columns.
package com.calnolio.lisa.widgets.treetable;

import javax.swing.tree.TreePath;

public final class TreePathRange {

	private final TreePath treePath;
	private final ColumnRange columnRange;

	public TreePathRange(TreePath treePath, ColumnRange columnRange) {
		this.treePath = treePath;
		this.columnRange = columnRange;
	}

	public TreePath getTreePath() {
		return treePath;
	}

	public ColumnRange getColumnRange() {
		return columnRange;
	}
}
