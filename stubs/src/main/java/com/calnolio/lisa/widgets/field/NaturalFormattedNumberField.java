// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a text field for a whole number within bounds.
package com.calnolio.lisa.widgets.field;

import com.calnolio.lisa.util.NaturalFormattedNumber;

public class NaturalFormattedNumberField extends FormattedNumberField {

	private final boolean grouping;

	public NaturalFormattedNumberField() {
		this(null, 0, Long.MAX_VALUE, false);
	}

	public NaturalFormattedNumberField(NaturalFormattedNumber value, double minValue, double maxValue, boolean grouping) {
		super(minValue, maxValue);
		this.grouping = grouping;
		setFormattedNumber(value);
	}

	/** A field of the given width in pixels; grouping as the value has it. */
	public NaturalFormattedNumberField(int width, NaturalFormattedNumber value, double minValue, double maxValue) {
		this(value, minValue, maxValue, value != null && value.isGrouping());
		java.awt.Dimension size = getPreferredSize();
		setPreferredSize(new java.awt.Dimension(width, size.height));
	}

	public void setValue(NaturalFormattedNumber value) {
		setFormattedNumber(value);
	}

	@Override
	public NaturalFormattedNumber getFormattedNumber() {
		com.calnolio.lisa.util.FormattedNumber n = super.getFormattedNumber();
		return n == null ? null : new NaturalFormattedNumber(n.longValue(), grouping);
	}
}
