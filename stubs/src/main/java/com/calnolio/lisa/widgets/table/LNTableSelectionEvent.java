// Stand-in for the maker's library com.calnolio.lisa.widgets.table: a change of a table's selection, old and new.
package com.calnolio.lisa.widgets.table;

import java.util.EventObject;

public class LNTableSelectionEvent extends EventObject {

	private final LNTableSelection oldSelection;
	private final LNTableSelection newSelection;

	public LNTableSelectionEvent(Object source, LNTableSelection oldSelection, LNTableSelection newSelection) {
		super(source);
		this.oldSelection = oldSelection;
		this.newSelection = newSelection;
	}

}
