// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: a tree whose nodes have a row of column values.
package com.calnolio.lisa.widgets.treetable;

public interface LNTreeTableModel {

	Object getRoot();

	Object getChild(Object parent, int index);

	int getChildCount(Object parent);

	default int getIndexOfChild(Object parent, Object child) {
		for (int i = 0; i < getChildCount(parent); i++) {
			if (java.util.Objects.equals(getChild(parent, i), child)) {
				return i;
			}
		}
		return -1;
	}

	default Object getParent(Object node) {
		return null;
	}

	default Object getDataItem(Object node, int column) {
		return node;
	}

	default int getColumnCount() {
		return 1;
	}

	default int getColumnLabelRowCount() {
		return 0;
	}

	default Object getColumnLabel(int row, int column) {
		return null;
	}

	void addTreeTableModelListener(LNTreeTableModelListener listener);

	void removeTreeTableModelListener(LNTreeTableModelListener listener);
}
