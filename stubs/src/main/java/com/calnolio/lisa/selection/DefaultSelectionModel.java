// Stand-in for the maker's library com.calnolio.lisa.selection: a selection model holding its selection in memory.
package com.calnolio.lisa.selection;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DefaultSelectionModel implements SelectionModel {

	private Object selection;
	private final List<SelectionModelListener> listeners = new ArrayList<>();

	@Override
	public Object getSelection() {
		return selection;
	}

	@Override
	public void setSelection(Object selection) {
		Object old = this.selection;
		this.selection = selection;
		if (!Objects.equals(old, selection)) {
			for (SelectionModelListener l : new ArrayList<>(listeners)) {
				l.selectionChanged(this, old, selection);
			}
		}
	}

	@Override
	public void addSelectionModelListener(SelectionModelListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeSelectionModelListener(SelectionModelListener listener) {
		listeners.remove(listener);
	}
}
