// Stand-in for the maker's library com.calnolio.lisa.widgets.sheet: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.sheet;

public class Cell  {

	private com.calnolio.lisa.widgets.table.LNCellFormat format;

	private com.calnolio.lisa.widgets.table.LNTableCellType cellType;

	public boolean getColumnIndex() {
		return false;
	}

	public int getRowIndex() {
		return 0;
	}

	public void setCellType(com.calnolio.lisa.widgets.table.LNTableCellType a) {
		this.cellType = a;
	}

	public void setFormat(com.calnolio.lisa.widgets.table.LNCellFormat a) {
		this.format = a;
	}
}
