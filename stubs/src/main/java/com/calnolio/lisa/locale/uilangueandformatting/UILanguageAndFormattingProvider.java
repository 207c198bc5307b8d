// Stand-in for the maker's library com.calnolio.lisa.locale: a fixed UI language and formats.
package com.calnolio.lisa.locale.uilangueandformatting;

import com.calnolio.lisa.locale.UIDateFormat;
import com.calnolio.lisa.locale.UILanguageTag;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;

public class UILanguageAndFormattingProvider implements LanguageAndFormattingProvider, java.io.Serializable {

	private final UILanguageTag uiLanguageTag;
	private final UIDateFormat uiDateFormat;
	private final UINumberFormat uiNumberFormat;
	private final UINegativeNumberFormat uiNegativeNumberFormat;

	public UILanguageAndFormattingProvider(UILanguageTag uiLanguageTag, UIDateFormat uiDateFormat, UINumberFormat uiNumberFormat,
			UINegativeNumberFormat uiNegativeNumberFormat) {
		this.uiLanguageTag = uiLanguageTag;
		this.uiDateFormat = uiDateFormat;
		this.uiNumberFormat = uiNumberFormat;
		this.uiNegativeNumberFormat = uiNegativeNumberFormat;
	}

	@Override
	public UILanguageTag getUILanguageTag() {
		return uiLanguageTag;
	}

	@Override
	public UIDateFormat getUIDateFormat() {
		return uiDateFormat;
	}

	@Override
	public UINumberFormat getUINumberFormat() {
		return uiNumberFormat;
	}

	@Override
	public UINegativeNumberFormat getUINegativeNumberFormat() {
		return uiNegativeNumberFormat;
	}
}
