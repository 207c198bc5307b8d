// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.treetable;

public abstract class AbstractLNTreeTableViewModel  {

	private final java.util.List<com.calnolio.lisa.widgets.treetable.LNTreeTableModelListener> listenersTreeTableModel = new java.util.ArrayList<>();

	public AbstractLNTreeTableViewModel(Object a) {
	}

	public void activate() {
	}

	public void addTreeTableModelListener(com.calnolio.lisa.widgets.treetable.LNTreeTableModelListener a) {
		listenersTreeTableModel.add(a);
	}

	public void deactivate() {
	}

	public void fireTreeTableDataChanged() {
	}

	public com.calnolio.identifiable.shared.datamodel.TreeDataNode getChild(Object a, int b) {
		return null;
	}

	public int getChildCount(Object a) {
		return 0;
	}

	public int getColumnCount() {
		return 0;
	}

	public Object getColumnLabel(int a, int b) {
		return null;
	}

	public int getColumnLabelRowCount() {
		return 0;
	}

	public Object getDataItem(Object a, int b) {
		return null;
	}

	public Object getParent(Object a) {
		return null;
	}

	public Object getRoot() {
		return null;
	}

	public void removeTreeTableModelListener(com.calnolio.lisa.widgets.treetable.LNTreeTableModelListener a) {
		listenersTreeTableModel.remove(a);
	}

	public boolean sortChildren(Object a) {
		return false;
	}
}
