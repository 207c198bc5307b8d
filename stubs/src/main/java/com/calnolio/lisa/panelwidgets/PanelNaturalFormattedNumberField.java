// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a whole-number field showing and setting a value of a panel model.
package com.calnolio.lisa.panelwidgets;

import java.awt.Dimension;

import com.calnolio.lisa.util.NaturalFormattedNumber;
import com.calnolio.lisa.widgets.field.NaturalFormattedNumberField;

public class PanelNaturalFormattedNumberField extends NaturalFormattedNumberField {

	private final PanelBinding binding = new PanelBinding(v -> setFormattedNumber(v instanceof Number ? new NaturalFormattedNumber(((Number) v).longValue(), false) : null));

	public PanelNaturalFormattedNumberField() {
		addPropertyChangeListener("value", e -> binding.store(e.getNewValue()));
	}

	public PanelNaturalFormattedNumberField(int preferredWidth, double minValue, double maxValue) {
		this();
		setMinValue(minValue);
		setMaxValue(maxValue);
		setPreferredSize(new Dimension(preferredWidth, getPreferredSize().height));
	}

	public PanelNaturalFormattedNumberField(int preferredWidth, NaturalFormattedNumber value, double minValue, double maxValue) {
		this(preferredWidth, minValue, maxValue);
		setFormattedNumber(value);
	}

	public PanelNaturalFormattedNumberField(PanelModel model, String key) {
		this();
		setModelAndKey(model, key);
	}

	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
	}
}
