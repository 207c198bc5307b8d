// Stand-in for the maker's library com.calnolio.lisa.widgets.sheet: one column of a sheet: cell type, format, width.
package com.calnolio.lisa.widgets.sheet;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

public class Column {

	private LNTableCellType cellType;
	private LNCellFormat format;
	private int columnWidth = 100;

	public LNTableCellType getCellType() {
		return cellType;
	}

	public void setCellType(LNTableCellType cellType) {
		this.cellType = cellType;
	}

	public LNCellFormat getFormat() {
		return format;
	}

	public void setFormat(LNCellFormat format) {
		this.format = format;
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}
}
