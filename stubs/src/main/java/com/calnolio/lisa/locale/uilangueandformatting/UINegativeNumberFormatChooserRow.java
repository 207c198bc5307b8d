// Stand-in for the maker's library com.calnolio.lisa.locale: the row that chooses how negative numbers are shown.
package com.calnolio.lisa.locale.uilangueandformatting;

import java.util.Arrays;

import ln.base_data.i18n.UIText;
import ln.base_locale.UINegativeNumberFormat;

public class UINegativeNumberFormatChooserRow extends AbstractChooserRow<UINegativeNumberFormat> {

	public UINegativeNumberFormatChooserRow() {
		super(UIText.DE("Negative Zahlen:"), "UINegativeNumberFormatChooserKey", Arrays.asList(UINegativeNumberFormat.LEADING_MINUS,
				UINegativeNumberFormat.TRAILING_MINUS, UINegativeNumberFormat.BRACKETS), UINegativeNumberFormat::getKey);
	}
}
