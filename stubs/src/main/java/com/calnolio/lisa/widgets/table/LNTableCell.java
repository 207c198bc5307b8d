// Stand-in for the maker's library com.calnolio.lisa.widgets.table: the position (row, column) of one table cell.
package com.calnolio.lisa.widgets.table;

public class LNTableCell {

	private final int row;
	private final int column;

	public LNTableCell(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LNTableCell && ((LNTableCell) o).row == row && ((LNTableCell) o).column == column;
	}

	@Override
	public int hashCode() {
		return row * 31 + column;
	}

	@Override
	public String toString() {
		return "LNTableCell[" + row + "," + column + "]";
	}
}
