// Stand-in for the maker's library com.calnolio.lisa.selection: hears the selection of a selection model change.
package com.calnolio.lisa.selection;

public interface SelectionModelListener {

	void selectionChanged(Object source, Object oldValue, Object newValue);
}
