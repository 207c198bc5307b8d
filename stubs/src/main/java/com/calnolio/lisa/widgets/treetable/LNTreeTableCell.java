// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: one cell of a tree table: its node (row) and column.
package com.calnolio.lisa.widgets.treetable;

public final class LNTreeTableCell {

	private final Object node;
	private final int column;

	public LNTreeTableCell(Object node, int column) {
		this.node = node;
		this.column = column;
	}

	public Object getNode() {
		return node;
	}

	/** The row object of the cell; the same as its node. */
	public Object getRow() {
		return node;
	}

	public int getColumn() {
		return column;
	}
}
