// Stand-in for the maker's library com.calnolio.lisa.locale: the row that chooses the font size.
package com.calnolio.lisa.locale.uilangueandformatting;

import java.util.Arrays;

import com.calnolio.lisa.locale.FontSize;
import ln.base_data.i18n.UIText;

public class UIZoomChooserRow extends AbstractChooserRow<FontSize> {

	public UIZoomChooserRow() {
		super(UIText.DE("Schriftgröße:"), "UIZoomChooserKey", Arrays.asList(FontSize.values()), FontSize::toPersistent);
	}
}
