// Stand-in for the maker's library com.calnolio.lisa.widgets.sheet: a cell of the column label row.
package com.calnolio.lisa.widgets.sheet;

public class LabelCell extends Cell {

	public LabelCell(Row row, int columnIndex) {
		super(row, columnIndex);
	}
}
