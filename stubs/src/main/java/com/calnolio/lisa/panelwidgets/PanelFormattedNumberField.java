// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a number field showing and setting a FormattedNumber value of a panel model.
package com.calnolio.lisa.panelwidgets;

import java.awt.Dimension;

import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.field.FormattedNumberField;

public class PanelFormattedNumberField extends FormattedNumberField {

	private final PanelBinding binding = new PanelBinding(v -> setFormattedNumber(v instanceof FormattedNumber ? (FormattedNumber) v : null));

	public PanelFormattedNumberField() {
		addPropertyChangeListener("value", e -> binding.store(e.getNewValue()));
	}

	public PanelFormattedNumberField(int preferredWidth, double minValue, double maxValue) {
		this();
		setMinValue(minValue);
		setMaxValue(maxValue);
		setPreferredSize(new Dimension(preferredWidth, getPreferredSize().height));
	}

	public PanelFormattedNumberField(int preferredWidth, FormattedNumber value, double minValue, double maxValue) {
		this(preferredWidth, minValue, maxValue);
		setFormattedNumber(value);
	}

	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
	}
}
