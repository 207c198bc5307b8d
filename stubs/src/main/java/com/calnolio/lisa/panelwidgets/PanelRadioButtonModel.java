// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a radio button model that is selected while a panel model value equals its own value.
package com.calnolio.lisa.panelwidgets;

import java.util.Objects;

import javax.swing.JToggleButton;

public class PanelRadioButtonModel extends JToggleButton.ToggleButtonModel {

	private Object value;
	private final PanelBinding binding = new PanelBinding(v -> super.setSelected(Objects.equals(v, value)));

	public PanelRadioButtonModel() {
	}

	public PanelRadioButtonModel(PanelModel model, String key, Object value) {
		setModelAndKey(model, key, value);
	}

	public void setModelAndKey(PanelModel model, String key, Object value) {
		this.value = value;
		binding.bind(model, key);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (selected) {
			binding.store(value);
		}
	}
}
