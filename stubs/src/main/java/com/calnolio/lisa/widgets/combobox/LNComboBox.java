// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a combo box over an LN combo box model; usable = enabled.
package com.calnolio.lisa.widgets.combobox;

import javax.swing.JComboBox;

import com.calnolio.lisa.widgets.Usable;

public class LNComboBox extends JComboBox<Object> implements Usable {

	public LNComboBox() {
	}

	public LNComboBox(Object[] items) {
		this(new DefaultLNComboBoxModel<Object>(items));
	}

	public LNComboBox(LNComboBoxModel<?> model) {
		setLNComboBoxModel(model);
	}

	@SuppressWarnings("unchecked")
	public void setLNComboBoxModel(LNComboBoxModel<?> model) {
		setModel((LNComboBoxModel<Object>) model);
	}

	/** Takes a model of any item type (the items are shown as objects). */
	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public void setModel(javax.swing.ComboBoxModel model) {
		super.setModel(model);
	}

	@Override
	public void setUsable(boolean usable) {
		setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return isEnabled();
	}
}
