// Stand-in for the maker's library com.calnolio.lisa.widgets.sheet: a table of rows and columns of cells, shown by a SheetTable; a cell whose format has a check box or text field as editor is edited through the formula.
package com.calnolio.lisa.widgets.sheet;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class Sheet extends AbstractTableModel {

	private final List<Row> rows = new ArrayList<>();
	private final List<Column> columns = new ArrayList<>();
	private ColumnLabels columnLabels;
	private CellFormula formula;

	public Sheet() {
	}

	public Sheet(int rowCount, int columnCount) {
		for (int i = 0; i < columnCount; i++) {
			addColumn();
		}
		for (int i = 0; i < rowCount; i++) {
			addRow();
		}
	}

	public Column addColumn() {
		Column c = new Column();
		columns.add(c);
		return c;
	}

	public Column getColumn(int index) {
		while (columns.size() <= index) {
			addColumn();
		}
		return columns.get(index);
	}

	public ColumnLabels addColumnLabels() {
		if (columnLabels == null) {
			columnLabels = new ColumnLabels(this);
		}
		return columnLabels;
	}

	public Row addRow() {
		Row r = new Row(this);
		rows.add(r);
		return r;
	}

	public Row getRow(int index) {
		return rows.get(index);
	}

	int indexOf(Row row) {
		return rows.indexOf(row);
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return columns.size();
	}

	@Override
	public String getColumnName(int column) {
		return columnLabels == null ? super.getColumnName(column) : String.valueOf(columnLabels.getCell(column).getValue());
	}

	@Override
	public Object getValueAt(int row, int column) {
		return rows.get(row).getCell(column).getValue();
	}

	/** A cell whose format (else its column's) has a check box or text field as editor takes what the user enters, through the formula. */
	@Override
	public boolean isCellEditable(int row, int column) {
		Object editor = getCellEditor(rows.get(row).getCell(column));
		return formula != null && (editor instanceof javax.swing.JCheckBox || editor instanceof javax.swing.JTextField);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		formula.setValue(rows.get(row).getCell(column), value);
	}

	/** The editor of the cell's format, else of its column's; null if none. */
	public Object getCellEditor(Cell cell) {
		com.calnolio.lisa.widgets.table.LNCellFormat format = cell.getFormat() != null ? cell.getFormat() : cell.getColumn().getFormat();
		return format == null ? null : format.getCellEditor();
	}

	public void removeAllRows() {
		rows.clear();
		fireTableDataChanged();
	}

	public void clear() {
		rows.clear();
		columns.clear();
		columnLabels = null;
		fireTableStructureChanged();
	}

	public CellFormula getFormula() {
		return formula;
	}

	public void setFormula(CellFormula formula) {
		this.formula = formula;
	}

	public void fireSheetChanged() {
		fireTableStructureChanged();
	}
}
