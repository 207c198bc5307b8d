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
			return new FormattedNumber(Math.max(minValue, Math.min(maxValue, v)), decimals, false);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public void setFormattedNumber(FormattedNumber value) {
		setText(value == null ? "" : value.toString());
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
