// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a field to pick one value from a list (a combo box); usable = enabled.
package com.calnolio.lisa.widgets.combobox;

import javax.swing.JComboBox;

import com.calnolio.lisa.widgets.Usable;

import ln.ui_x.XComponent;

public class SelectionField extends JComboBox<Object> implements Usable, XComponent {

	@Override
	public void setUsable(boolean usable) {
		setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return isEnabled();
	}
}
