// Stand-in for the maker's library com.calnolio.lisa.util: a whole number, shown with or without digit grouping.
package com.calnolio.lisa.util;

public class NaturalFormattedNumber extends FormattedNumber {

	public NaturalFormattedNumber(long value, boolean grouping) {
		super(value, 0, grouping);
	}
}
