// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: takes the further items the user picked in a selection field besides the first.
package com.calnolio.lisa.widgets.combobox;

public interface AdditionalSelectionHandler  {

	void handleAdditionalSelection(Object selectedObject, java.util.Collection additionalSelection);
}
