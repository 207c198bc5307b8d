// Stand-in for the maker's library com.calnolio.lisa.locale: a settings row whose chooser is a Swing combo box of fixed choices; the choice is kept in the panel model under the row's key as text.
package com.calnolio.lisa.locale.uilangueandformatting;

import java.awt.Component;
import java.util.List;
import java.util.function.Function;

import javax.swing.JComboBox;

import com.calnolio.lisa.panelwidgets.PanelModel;
import ln.base_data.Data;

abstract class AbstractChooserRow<T> extends AbstractUILanguageAndFormattingRow {

	private final JComboBox<T> comboBox = new JComboBox<>();
	private final Function<T, String> toKey;
	PanelModel model;

	AbstractChooserRow(Data<?> label, String key, List<T> choices, Function<T, String> toKey) {
		super(label, key);
		this.toKey = toKey;
		choices.forEach(comboBox::addItem);
		comboBox.addActionListener(e -> {
			Object chosen = comboBox.getSelectedItem();
			if (model != null && chosen != null) {
				model.set(getKey(), toKey.apply(comboBox.getItemAt(comboBox.getSelectedIndex())));
			}
		});
	}

	@Override
	public Component getSelectionComponent() {
		return comboBox;
	}

	@Override
	public void init(PanelModel model) {
		this.model = model;
		Object value = model.get(getKey());
		if (value instanceof com.calnolio.lisa.locale.UINegativeNumberFormatWrapper) {
			value = ((com.calnolio.lisa.locale.UINegativeNumberFormatWrapper) value).getNegativeNumberFormat();
		}
		for (int i = 0; i < comboBox.getItemCount(); i++) {
			T item = comboBox.getItemAt(i);
			if (value != null && (value.equals(item) || value.toString().equals(toKey.apply(item)))) {
				comboBox.setSelectedIndex(i);
			}
		}
	}

	@Override
	public void activate() {
	}

	@Override
	public void deactivate() {
	}

	@Override
	public void setUsable(boolean usable) {
		comboBox.setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return comboBox.isEnabled();
	}
}
