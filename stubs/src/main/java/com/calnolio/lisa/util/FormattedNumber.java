// Stand-in for the maker's library com.calnolio.lisa.util: a number with a fixed count of decimals and optional digit grouping, shown in the UI's chosen number format.
package com.calnolio.lisa.util;

import com.calnolio.lisa.locale.UILocaleManager;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class FormattedNumber extends Number implements Comparable<FormattedNumber> {

	private final double value;
	private final int decimals;
	private final boolean grouping;

	public FormattedNumber(double value, int decimals, boolean grouping) {
		this.value = value;
		this.decimals = decimals;
		this.grouping = grouping;
	}

	/** A whole number counted in units of the last of its decimals: 265 with 3 decimals is 0.265 (a duration in ms shown in s). */
	public FormattedNumber(long unscaledValue, int decimals, boolean grouping) {
		this(java.math.BigDecimal.valueOf(unscaledValue, decimals).doubleValue(), decimals, grouping);
	}

	public int getDecimals() {
		return decimals;
	}

	public boolean isGrouping() {
		return grouping;
	}

	@Override
	public int intValue() {
		return (int) Math.round(value);
	}

	@Override
	public long longValue() {
		return Math.round(value);
	}

	@Override
	public float floatValue() {
		return (float) value;
	}

	@Override
	public double doubleValue() {
		return value;
	}

	public Data<?> toData() {
		return UIText.GLOBAL(toString());
	}

	@Override
	public int compareTo(FormattedNumber o) {
		return Double.compare(value, o.value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FormattedNumber && ((FormattedNumber) o).value == value && ((FormattedNumber) o).decimals == decimals;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(value) * 31 + decimals;
	}

	@Override
	public String toString() {
		StringBuilder pattern = new StringBuilder(grouping ? "#,##0" : "0");
		if (decimals > 0) {
			pattern.append('.');
			for (int i = 0; i < decimals; i++) {
				pattern.append('0');
			}
		}
		return UILocaleManager.getInstance().getDataFormatContext().getNumberFormat(pattern.toString()).format(value);
	}
}
