// Stand-in for the maker's library com.calnolio.lisa.util: a formatted number followed by its unit (e.g. "12 MB").
package com.calnolio.lisa.util;

public class UnitNumber extends FormattedNumber {

	private final String unit;

	public UnitNumber(double value, int decimals, boolean grouping, String unit) {
		super(value, decimals, grouping);
		this.unit = unit;
	}

	/** A whole number counted in units of the last of its decimals, as in {@link FormattedNumber}. */
	public UnitNumber(long unscaledValue, int decimals, boolean grouping, String unit) {
		super(unscaledValue, decimals, grouping);
		this.unit = unit;
	}

	public String getUnitName() {
		return unit;
	}

	@Override
	public String toString() {
		return super.toString() + (unit == null || unit.isEmpty() ? "" : " " + unit);
	}
}
