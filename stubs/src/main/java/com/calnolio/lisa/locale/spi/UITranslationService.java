// Stand-in for the maker's library com.calnolio.lisa.locale: what a UI locale offers: its key, language, number and date formats and the format context for display.
package com.calnolio.lisa.locale.spi;

import com.calnolio.lisa.locale.UIDateFormat;
import com.calnolio.lisa.locale.UILanguageTag;
import ln.base_data.locale.DataFormatContext;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;

public interface UITranslationService {

	String getKey();

	UILanguageTag getUILanguageTag();

	UINumberFormat getUINumberFormat();

	UINegativeNumberFormat getUINegativeNumberFormat();

	UIDateFormat getUIDateFormat();

	DataFormatContext getDataFormatContext();

	default java.util.Locale getLocale() {
		return getDataFormatContext().getLocale();
	}
}
