// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a combo box model whose items and selection change while it is shown.
package com.calnolio.lisa.widgets.combobox;

public interface MutableLNComboBoxModel<T> extends LNComboBoxModel<T> {
}
