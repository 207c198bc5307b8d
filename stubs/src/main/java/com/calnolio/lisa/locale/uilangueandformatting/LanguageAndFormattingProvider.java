// Stand-in for the maker's library com.calnolio.lisa.locale: supplies a UI language and formats (e.g. of a session).
package com.calnolio.lisa.locale.uilangueandformatting;

import com.calnolio.lisa.locale.UIDateFormat;
import com.calnolio.lisa.locale.UILanguageTag;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;

public interface LanguageAndFormattingProvider {

	UILanguageTag getUILanguageTag();

	UIDateFormat getUIDateFormat();

	UINumberFormat getUINumberFormat();

	UINegativeNumberFormat getUINegativeNumberFormat();
}
