// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: checks an item the user chose in a selection field; a refused one throws with the reason.
package com.calnolio.lisa.widgets.combobox;

import com.calnolio.lisa.selection.SelectionException;

public interface SelectionFieldValidator  {

	void checkSelection(Object selection) throws SelectionException;

	/** Accepts every item. */
	public class EmptyValidator implements SelectionFieldValidator {
		@Override
		public void checkSelection(Object selection) {
		}
	}
}
