// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: the node of a column label row of a tree table (row -1 is the last one).
package com.calnolio.lisa.widgets.treetable;

public final class ColumnLabelRow {

	private final int row;

	public ColumnLabelRow(int row) {
		this.row = row;
	}

	public int getRow() {
		return row;
	}
}
