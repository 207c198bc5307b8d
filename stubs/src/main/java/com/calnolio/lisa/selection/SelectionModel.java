// Stand-in for the maker's library com.calnolio.lisa.selection: a plain stand-in of the UI framework.
package com.calnolio.lisa.selection;

public class SelectionModel  {

	private Object selection;

	private final java.util.List<com.calnolio.lisa.selection.SelectionModelListener> listenersSelectionModel = new java.util.ArrayList<>();

	public void activate() {
	}

	public void addSelectionModelListener(com.calnolio.lisa.selection.SelectionModelListener a) {
		listenersSelectionModel.add(a);
	}

	public void deactivate() {
	}

	public Object getSelection() {
		return selection;
	}

	public void removeSelectionModelListener(com.calnolio.lisa.selection.SelectionModelListener a) {
		listenersSelectionModel.remove(a);
	}

	public void setSelection(Object a) {
		this.selection = a;
	}
}
