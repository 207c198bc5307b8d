// Stand-in for the maker's library com.calnolio.lisa.widgets.sheet: one row of a sheet; its cells are made as they are asked for.
package com.calnolio.lisa.widgets.sheet;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.lisa.widgets.table.LNCellFormat;

public class Row {

	private final Sheet sheet;
	private final List<Cell> cells = new ArrayList<>();
	private CellFormula formula;
	private LNCellFormat format;
	private Object value;

	public Row(Sheet sheet) {
		this.sheet = sheet;
	}

	public Sheet getSheet() {
		return sheet;
	}

	public int getIndex() {
		return sheet.indexOf(this);
	}

	protected Cell createCell(int column) {
		return new Cell(this, column);
	}

	public Cell getCell(int column) {
		while (cells.size() <= column) {
			cells.add(createCell(cells.size()));
		}
		return cells.get(column);
	}

	public CellFormula getFormula() {
		return formula;
	}

	public void setFormula(CellFormula formula) {
		this.formula = formula;
	}

	public LNCellFormat getFormat() {
		return format;
	}

	public void setFormat(LNCellFormat format) {
		this.format = format;
	}

	/** The object the row stands for. */
	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
