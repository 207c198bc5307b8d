// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a check box showing and setting a Boolean value of a panel model.
package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.widgets.button.LNCheckBox;

import ln.base_data.Data;

public class PanelCheckBox extends LNCheckBox {

	private final PanelBinding binding = new PanelBinding(v -> setSelected(Boolean.TRUE.equals(v)));

	public PanelCheckBox() {
		addItemListener(e -> binding.store(isSelected()));
	}

	public PanelCheckBox(Data<?> text) {
		this();
		setText(text == null ? "" : String.valueOf(text));
	}

	/** The font when not selected and when selected. */
	public void setFonts(java.awt.Font font, java.awt.Font selectedFont) {
		setFont(isSelected() ? selectedFont : font);
		addItemListener(e -> setFont(isSelected() ? selectedFont : font));
	}

	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
	}
}
