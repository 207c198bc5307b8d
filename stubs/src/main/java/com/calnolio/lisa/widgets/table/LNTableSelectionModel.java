// Stand-in for the maker's library com.calnolio.lisa.widgets.table: the selection model of a table that also speaks in LN table selections.
package com.calnolio.lisa.widgets.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;

public class LNTableSelectionModel extends DefaultListSelectionModel {

	private final List<LNTableSelectionListener> selectionListeners = new ArrayList<>();
	private LNTableSelection selection;

	public void addSelectionListener(LNTableSelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void removeSelectionListener(LNTableSelectionListener listener) {
		selectionListeners.remove(listener);
	}

	/** The selection set last; before one is set, the row chosen in the table (no focused cell while none is). */
	public LNTableSelection getSelection() {
		return selection != null ? selection : getLeadSelectionIndex() < 0 ? new LNTableSelection() : new LNTableSelection(getLeadSelectionIndex(), 0);
	}

	/** Selects the focused cell's row; listeners may veto unless forced. */
	public void setSelection(LNTableSelection newSelection, boolean force, boolean scroll) {
		LNTableSelectionEvent event = new LNTableSelectionEvent(this, selection, newSelection);
		for (LNTableSelectionListener l : new ArrayList<>(selectionListeners)) {
			try {
				l.selectionWillChange(event);
			} catch (SelectionVetoException e) {
				if (!force) {
					return;
				}
			}
		}
		selection = newSelection;
		if (newSelection != null && newSelection.getFocusedCell() != null) {
			setSelectionInterval(newSelection.getFocusedCell().getRow(), newSelection.getFocusedCell().getRow());
		} else {
			clearSelection();
		}
		for (LNTableSelectionListener l : new ArrayList<>(selectionListeners)) {
			l.selectionChanged(event);
		}
	}
}
