// Stand-in for the maker's library com.calnolio.lisa.widgets.sheet: the actions and click behaviour of a sheet's cells.
package com.calnolio.lisa.widgets.sheet;

import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.table.LNTableContext;

public interface CellController {

	UserActionList getUserActionList(Cell cell, LNTableContext context);

	boolean isPreSelectionClickEnabled(Cell cell);

	/** The cell was clicked (while isPreSelectionClickEnabled); true when the click is handled. */
	boolean preSelectionClicked(Cell cell);
}
