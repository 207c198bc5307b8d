// Stand-in for the maker's library com.calnolio.lisa.widgets.listeditor: the rows of a list editor; the subclass gives the list and the cell values.
package com.calnolio.lisa.widgets.listeditor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

public abstract class AbstractListEditorModel<T> extends AbstractTableModel {

	private final List<T> list = new ArrayList<>();
	private final List<ListEditorModelListener> modelListeners = new java.util.concurrent.CopyOnWriteArrayList<>();
	private final int masterColumn;
	private final int columnCount;
	private final LNTableCellType cellType;

	protected AbstractListEditorModel(int masterColumn, int columnCount, LNTableCellType cellType) {
		this.masterColumn = masterColumn;
		this.columnCount = columnCount;
		this.cellType = cellType;
	}

	protected List<T> getList() {
		return list;
	}

	/** The column whose value makes a new row. */
	int getMasterColumn() {
		return masterColumn;
	}

	/** Tells the table (and whoever keeps the list) that the rows changed. */
	protected void fireModelChanged() {
		fireTableDataChanged();
		modelListeners.forEach(ListEditorModelListener::modelChanged);
	}

	public void addModelListener(ListEditorModelListener listener) {
		modelListeners.add(listener);
	}

	public LNTableCellType getCellType() {
		return cellType;
	}

	public LNTableCellType getCellType(int row, int column) {
		return cellType;
	}

	public LNCellFormat getCellFormat(int row, int column) {
		return com.calnolio.lisa.widgets.table.LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
	}

	/** The label of a column in the given label row. */
	public ln.base_data.Data<?> getColumnLabel(int rowIndexContainingColumnLabel, int column) {
		return ln.base_data.text.Text.valueOf(getColumnName(column));
	}

	/** The hyperlink reference of a cell, or null if the cell is no link. */
	public String getReference(int row, int column) {
		return null;
	}

	public boolean isEmptyRowAddableAfter(int row) {
		return true;
	}

	public boolean isRowRemovable(int row) {
		return true;
	}

	public Object getValue(int row, int column) {
		return getList().get(row);
	}

	@SuppressWarnings("unchecked")
	public void setValue(int row, int column, Object value) {
		getList().set(row, (T) value);
		fireTableCellUpdated(row, column);
		modelListeners.forEach(l -> l.columnValueChanged(column));
	}

	@SuppressWarnings("unchecked")
	public void insertRow(int row, Object value) {
		getList().add(row, (T) value);
		fireModelChanged();
	}

	/** Removes the rows at the given indexes, the highest first so the others stay valid. */
	public void removeRows(List<Integer> rows) {
		List<Integer> sorted = new ArrayList<>(rows);
		sorted.sort(java.util.Collections.reverseOrder());
		for (int row : sorted) {
			getList().remove(row);
		}
		fireModelChanged();
	}

	public boolean isMasterColumnValueInsertable(Object value) {
		return value != null;
	}

	/** The format of the master cell of the empty row at the end (the plain left format, as the other cells). */
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return com.calnolio.lisa.widgets.table.LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
	}

	/** The rows of the list; none while there is no list (e.g. a new element's value not set yet). */
	@Override
	public int getRowCount() {
		return getList() == null ? 0 : getList().size();
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return getValue(rowIndex, columnIndex);
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		setValue(rowIndex, columnIndex, value);
	}
}
