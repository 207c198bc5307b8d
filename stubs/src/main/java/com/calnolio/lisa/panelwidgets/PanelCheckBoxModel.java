// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a check box model that sets a panel model value to one of two values.
package com.calnolio.lisa.panelwidgets;

import java.util.Objects;

import javax.swing.JToggleButton;

public class PanelCheckBoxModel extends JToggleButton.ToggleButtonModel {

	private Object selectedValue = Boolean.TRUE;
	private Object unselectedValue = Boolean.FALSE;
	private final PanelBinding binding = new PanelBinding(v -> super.setSelected(Objects.equals(v, selectedValue)));

	public PanelCheckBoxModel() {
	}

	public PanelCheckBoxModel(PanelModel model, String key, Object selectedValue, Object unselectedValue) {
		setModelAndKey(model, key, selectedValue, unselectedValue);
	}

	public void setModelAndKey(PanelModel model, String key, Object selectedValue, Object unselectedValue) {
		this.selectedValue = selectedValue;
		this.unselectedValue = unselectedValue;
		binding.bind(model, key);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		binding.store(selected ? selectedValue : unselectedValue);
	}
}
