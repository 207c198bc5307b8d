// Stand-in for the maker's library com.calnolio.lisa.locale: the row that chooses the date format.
package com.calnolio.lisa.locale.uilangueandformatting;

import java.util.Arrays;

import com.calnolio.lisa.locale.UIDateFormat;
import ln.base_data.i18n.UIText;

public class UIDateFormatChooserRow extends AbstractChooserRow<UIDateFormat> {

	public UIDateFormatChooserRow() {
		super(UIText.DE("Datumsformat:"), "UIDateFormatChooserKey", Arrays.asList(UIDateFormat.values()), UIDateFormat::name);
	}
}
