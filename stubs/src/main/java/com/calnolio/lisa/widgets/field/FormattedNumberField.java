// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a text field for a number within bounds.
package com.calnolio.lisa.widgets.field;

import java.awt.Dimension;

import javax.swing.JTextField;

import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.Usable;

import ln.ui_x.XComponent;

public class FormattedNumberField extends JTextField implements Usable, XComponent {

	public static final int WIDTH_SMALL_NUMBER_FIELD = LNFormattedTextField.WIDTH_SMALL_NUMBER_FIELD;
	public static final int WIDTH_VERY_SMALL_NUMBER_FIELD = LNFormattedTextField.WIDTH_VERY_SMALL_NUMBER_FIELD;

	private double minValue = -Double.MAX_VALUE;
	private double maxValue = Double.MAX_VALUE;
	private int decimals;
	private FormattedNumber value;
	private ln.base_data.Data<?> toolTipTextData;
	private boolean showStandardTooltip = true;

	public FormattedNumberField() {
	}

	public FormattedNumberField(double minValue, double maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public FormattedNumberField(int preferredWidth, FormattedNumber value, double minValue, double maxValue) {
		this(minValue, maxValue);
		setPreferredSize(new Dimension(preferredWidth, getPreferredSize().height));
		setFormattedNumber(value);
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	/** The number typed in, kept within the bounds; null if the text is no number. */
	public FormattedNumber getFormattedNumber() {
		try {
			double v = Double.parseDouble(getText().trim().replace(',', '.'));
			return toValue(Math.max(minValue, Math.min(maxValue, v)), decimals, false);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void setFormattedNumber(FormattedNumber value) {
		FormattedNumber old = this.value;
		this.value = value;
		setText(value == null ? "" : value.toString());
		firePropertyChange("value", old, value);
	}

	/** Makes the number the field keeps from a typed value; subclasses give it their own type. */
	protected FormattedNumber toValue(double rawValue, int scale, boolean thousandsSeparator) {
		return new FormattedNumber(rawValue, scale, thousandsSeparator);
	}

	public FormattedNumber getValue() {
		return getFormattedNumber();
	}

	public void setValue(FormattedNumber value) {
		setFormattedNumber(value);
	}

	/** Whether the field shows its standard tooltip (the bounds) rather than only its own. */
	public void setShowStandardTooltip(boolean showStandardTooltip) {
		this.showStandardTooltip = showStandardTooltip;
	}

	public void setToolTipText(ln.base_data.Data<?> text) {
		this.toolTipTextData = text;
		setToolTipText(text == null ? null : String.valueOf(text));
	}

	public ln.base_data.Data<?> getToolTipTextData() {
		return toolTipTextData;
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
