// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a text field for a number within bounds.
package com.calnolio.lisa.widgets.field;

import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParsePosition;

import javax.swing.JTextField;

import com.calnolio.lisa.locale.UILocaleManager;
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
		setMinimumSize(new Dimension(WIDTH_VERY_SMALL_NUMBER_FIELD, getPreferredSize().height));
		addActionListener(e -> commitEdit());
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				commitEdit();
			}
		});
	}

	public FormattedNumberField(double minValue, double maxValue) {
		this();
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

	/**
	 * The number typed in, read in the chosen number format as the field shows it (grouping and a trailing unit allowed); the
	 * number shown last if the text is none or lies outside the bounds.
	 */
	public FormattedNumber getFormattedNumber() {
		String text = getText().trim();
		if (value != null && text.equals(value.toString())) {
			return value;
		}
		ParsePosition end = new ParsePosition(0);
		Number typed = UILocaleManager.getInstance().getDataFormatContext().getNumberFormat("#,##0.###").parse(text, end);
		if (typed == null || typed.doubleValue() < minValue || typed.doubleValue() > maxValue) {
			return value;
		}
		int scale = value == null ? decimals : value.getDecimals();
		double v = java.math.BigDecimal.valueOf(typed.doubleValue())
				.setScale(scale, java.math.RoundingMode.HALF_UP).doubleValue();
		FormattedNumber result = toValue(v, scale, value != null && value.isGrouping());
		String shown = result.toString();
		String number = new FormattedNumber(v, scale, result.isGrouping()).toString();
		String unit = shown.startsWith(number) ? shown.substring(number.length()).trim() : "";
		String rest = text.substring(end.getIndex()).trim();
		return rest.isEmpty() || rest.equals(unit) ? result : value;
	}

	public void setFormattedNumber(FormattedNumber value) {
		FormattedNumber old = this.value;
		this.value = value;
		setText(value == null ? "" : value.toString());
		firePropertyChange("value", old, value);
	}

	/** Takes what was typed (on Enter or when the focus leaves) as the field's value, or shows the last one again. */
	protected void commitEdit() {
		FormattedNumber typed = getFormattedNumber();
		if (typed == null || !typed.equals(value)) {
			setFormattedNumber(typed);
		} else {
			setText(value.toString());
		}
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
