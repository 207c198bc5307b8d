// Stand-in for the maker's library com.calnolio.lisa.widgets.sheet: the row of column labels at the top of a sheet.
package com.calnolio.lisa.widgets.sheet;

public class ColumnLabels extends Row {

	public ColumnLabels(Sheet sheet) {
		super(sheet);
	}

	@Override
	protected Cell createCell(int column) {
		return new LabelCell(this, column);
	}

	public LabelCell getLabelCell(int column) {
		return (LabelCell) getCell(column);
	}
}
