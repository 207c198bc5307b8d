// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: refuses a path chosen in a tree selection field.
package com.calnolio.lisa.widgets.combobox;

import com.calnolio.lisa.selection.SelectionException;

@FunctionalInterface
public interface TreeSelectionValidator {

	void validateSelection(TreeSelectionFieldTreePath path) throws SelectionException;
}
