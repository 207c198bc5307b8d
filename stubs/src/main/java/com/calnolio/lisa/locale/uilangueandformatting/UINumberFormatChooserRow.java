// Stand-in for the maker's library com.calnolio.lisa.locale: the row that chooses the number format.
package com.calnolio.lisa.locale.uilangueandformatting;

import java.util.Arrays;

import ln.base_data.i18n.UIText;
import ln.base_locale.UINumberFormat;

public class UINumberFormatChooserRow extends AbstractChooserRow<UINumberFormat> {

	public UINumberFormatChooserRow() {
		super(UIText.DE("Zahlenformat:"), "UINumberFormatChooserKey",
				Arrays.asList(UINumberFormat.GERMAN, UINumberFormat.ENGLISH, UINumberFormat.SWISS), UINumberFormat::getKey);
	}
}
