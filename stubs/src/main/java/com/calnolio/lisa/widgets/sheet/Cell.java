// Stand-in for the maker's library com.calnolio.lisa.widgets.sheet: one cell of a sheet: value, format, type; a formula may compute its value.
package com.calnolio.lisa.widgets.sheet;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

public class Cell {

	private final Row row;
	private final int columnIndex;
	private Object value;
	private LNCellFormat format;
	private LNTableCellType cellType;

	public Cell(Row row, int columnIndex) {
		this.row = row;
		this.columnIndex = columnIndex;
	}

	public Row getRow() {
		return row;
	}

	public Column getColumn() {
		return row.getSheet().getColumn(columnIndex);
	}

	public int getRowIndex() {
		return row.getIndex();
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	/** The value set, else what the row's or the sheet's formula computes. */
	public Object getValue() {
		if (value != null) {
			return value;
		}
		CellFormula f = row.getFormula() != null ? row.getFormula() : row.getSheet().getFormula();
		return f == null ? null : f.getValue(this);
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public LNCellFormat getFormat() {
		return format;
	}

	public void setFormat(LNCellFormat format) {
		this.format = format;
	}

	private ln.base_data.Data<?> toolTip;
	private CellController controller;

	public ln.base_data.Data<?> getToolTip() {
		return toolTip;
	}

	public void setToolTip(ln.base_data.Data<?> toolTip) {
		this.toolTip = toolTip;
	}

	public void setController(CellController controller) {
		this.controller = controller;
	}

	public CellController getController() {
		return controller;
	}

	public LNTableCellType getCellType() {
		return cellType;
	}

	public void setCellType(LNTableCellType cellType) {
		this.cellType = cellType;
	}
}
