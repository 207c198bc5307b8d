// Stand-in for the maker's library com.calnolio.lisa.widgets: a field to pick one of the icon symbols, maybe bound to a value of a panel model.
package com.calnolio.lisa.widgets;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;

public class SymbolChooser extends ListSelectionField {

	private final byte size;

	public SymbolChooser(byte size) {
		this.size = size;
		setLNComboBoxModel(new com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel<>(iconSymbols()));
		setSelectedItem(null);
	}

	/** The icon symbols the icon set names (the public constants of Symbol). */
	private static List<Object> iconSymbols() {
		List<Object> symbols = new ArrayList<>();
		for (Field f : ln.base_data.other.Symbol.class.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == ln.base_data.other.Symbol.class && !"NIL".equals(f.getName())) {
				try {
					symbols.add(f.get(null));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return symbols;
	}

	public SymbolChooser(byte size, PanelModel model, String key) {
		this(size);
		initSelectionField(model, key);
	}

	/** Binds the chosen symbol to the model's value of the key. */
	public void initSelectionField(PanelModel model, String key) {
		PanelComboBoxModel comboBoxModel = new PanelComboBoxModel();
		comboBoxModel.setItemList(iconSymbols());
		comboBoxModel.setModelAndKey(model, key);
		setLNComboBoxModel(comboBoxModel);
	}

	/** The chosen symbol, NIL if none. */
	public ln.base_data.other.Symbol getSelectedSymbol() {
		Object s = getSelectedItem();
		return s instanceof ln.base_data.other.Symbol ? (ln.base_data.other.Symbol) s : ln.base_data.other.Symbol.NIL;
	}
}
