// Stand-in for the maker's library com.calnolio.lisa.selection: holds one selected object and tells listeners of changes.
package com.calnolio.lisa.selection;

public interface SelectionModel {

	Object getSelection();

	void setSelection(Object selection);

	void addSelectionModelListener(SelectionModelListener listener);

	void removeSelectionModelListener(SelectionModelListener listener);

	default void activate() {
	}

	default void deactivate() {
	}
}
