// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a combo box model that tells listeners of its selection.
package com.calnolio.lisa.widgets.combobox;

import javax.swing.ComboBoxModel;

import com.calnolio.lisa.beans.PropertyChangeFacade;

public interface LNComboBoxModel<T> extends ComboBoxModel<T> {

	String SELECTED_ITEM = "selectedItem";

	PropertyChangeFacade getPropertyChangeFacade();
}
