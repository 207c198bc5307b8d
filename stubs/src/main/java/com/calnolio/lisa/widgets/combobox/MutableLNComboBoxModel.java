// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a combo box model whose items can be added and removed.
package com.calnolio.lisa.widgets.combobox;

import javax.swing.MutableComboBoxModel;

public interface MutableLNComboBoxModel<T> extends LNComboBoxModel<T>, MutableComboBoxModel<T> {
}
