// Stand-in for the maker's library com.calnolio.lisa.widgets: a field to pick a symbol (its name), maybe bound to a value of a panel model.
package com.calnolio.lisa.widgets;

import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;

public class SymbolChooser extends ListSelectionField {

	private final byte size;

	public SymbolChooser(byte size) {
		this.size = size;
	}

	public SymbolChooser(byte size, PanelModel model, String key) {
		this(size);
		initSelectionField(model, key);
	}

	/** Binds the chosen symbol to the model's value of the key. */
	public void initSelectionField(PanelModel model, String key) {
		setLNComboBoxModel(new PanelComboBoxModel(model, key));
	}

	public byte getSymbolSize() {
		return size;
	}

	public String getSelectedSymbol() {
		Object s = getSelectedItem();
		return s == null ? null : s.toString();
	}
}
