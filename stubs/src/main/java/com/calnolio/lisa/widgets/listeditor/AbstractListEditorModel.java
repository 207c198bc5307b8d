// Stand-in for the maker's library com.calnolio.lisa.widgets.listeditor: the rows of a list editor, kept in a list.
package com.calnolio.lisa.widgets.listeditor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractListEditorModel<T> extends AbstractTableModel {

	private final List<T> list = new ArrayList<>();

	public List<T> getList() {
		return list;
	}

	public void setList(List<? extends T> values) {
		list.clear();
		list.addAll(values);
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return list.size();
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return list.get(rowIndex);
	}
}
