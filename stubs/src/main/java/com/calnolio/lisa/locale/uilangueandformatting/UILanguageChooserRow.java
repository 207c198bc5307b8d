// Stand-in for the maker's library com.calnolio.lisa.locale: the row that chooses the UI language.
package com.calnolio.lisa.locale.uilangueandformatting;

import java.util.Arrays;

import com.calnolio.lisa.locale.UILanguageTag;
import ln.base_data.i18n.UIText;

public class UILanguageChooserRow extends AbstractChooserRow<UILanguageTag> {

	public UILanguageChooserRow() {
		super(UIText.DE("Sprache:"), "UILanguageChooserKey", Arrays.asList(UILanguageTag.values()), UILanguageTag::name);
	}
}
