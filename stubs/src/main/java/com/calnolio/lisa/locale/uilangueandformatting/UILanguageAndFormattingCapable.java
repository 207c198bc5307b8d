// Stand-in for the maker's library com.calnolio.lisa.locale: something that carries a UI language, date and number formats and a font size.
package com.calnolio.lisa.locale.uilangueandformatting;

import com.calnolio.lisa.locale.FontSize;
import com.calnolio.lisa.locale.UIDateFormat;
import com.calnolio.lisa.locale.UILanguageTag;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;

public interface UILanguageAndFormattingCapable {

	UILanguageTag getUILanguageTag();

	UIDateFormat getUIDateFormat();

	UINumberFormat getUINumberFormat();

	UINegativeNumberFormat getUINegativeNumberFormat();

	FontSize getUIFontSize();
}
