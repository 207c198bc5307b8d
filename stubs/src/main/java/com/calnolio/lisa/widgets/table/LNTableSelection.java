// Stand-in for the maker's library com.calnolio.lisa.widgets.table: the selected cell of a table (its focused cell, none for no row).
package com.calnolio.lisa.widgets.table;

public class LNTableSelection {

	private final LNTableCell focusedCell;

	public LNTableSelection(int row, int column) {
		this.focusedCell = new LNTableCell(row, column);
	}

	/** No cell selected. */
	LNTableSelection() {
		this.focusedCell = null;
	}

	public LNTableCell getFocusedCell() {
		return focusedCell;
	}
}
