// Stand-in for the maker's library com.calnolio.lisa.widgets.table: hears a table's selection about to change (may veto) and changed.
package com.calnolio.lisa.widgets.table;

public interface LNTableSelectionListener {

	void selectionWillChange(LNTableSelectionEvent event) throws SelectionVetoException;

	void selectionChanged(LNTableSelectionEvent event);
}
