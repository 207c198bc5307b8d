// Stand-in for the maker's library com.calnolio.lisa.locale: a negative-number format shown with an example in a given number format.
package com.calnolio.lisa.locale;

import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;

public class UINegativeNumberFormatWrapper {

	private final UINegativeNumberFormat format;
	private final UINumberFormat numberFormat;

	public UINegativeNumberFormatWrapper(UINegativeNumberFormat format, UINumberFormat numberFormat) {
		this.format = format;
		this.numberFormat = numberFormat;
	}

	public UINegativeNumberFormat getNegativeNumberFormat() {
		return format;
	}

	/** An example such as "-1.234,56", "1'234.56-" or "(1,234.56)", in the given number format. */
	@Override
	public String toString() {
		java.text.DecimalFormat example = new java.text.DecimalFormat("#,##0.00",
				(numberFormat != null ? numberFormat : UINumberFormat.GERMAN).getDecimalFormatSymbols());
		format.applyTo(example);
		return example.format(-1234.56);
	}
}
