// Stand-in for the maker's library ln.base_data: the locale (language, formats, time zone) in which Data values are shown.
package ln.base_data.locale;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.TimeZone;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;

public class DataFormatContext {

	private final Locale locale;
	private final TimeZone timeZone;
	private final String datePattern;
	private final UINumberFormat numberFormat;
	private final UINegativeNumberFormat negativeNumberFormat;

	public DataFormatContext(Locale locale) {
		this(locale, TimeZone.getDefault());
	}

	public DataFormatContext(Locale locale, TimeZone timeZone) {
		this(locale, timeZone, null);
	}

	/** With the pattern (of java.time.format.DateTimeFormatter) in which days are shown; null for the locale's own. */
	public DataFormatContext(Locale locale, TimeZone timeZone, String datePattern) {
		this(locale, timeZone, datePattern, null, null);
	}

	/** Also with the chosen number format and form of negative numbers; null for the locale's own. */
	public DataFormatContext(Locale locale, TimeZone timeZone, String datePattern, UINumberFormat numberFormat,
			UINegativeNumberFormat negativeNumberFormat) {
		this.locale = locale;
		this.timeZone = timeZone;
		this.datePattern = datePattern;
		this.numberFormat = numberFormat;
		this.negativeNumberFormat = negativeNumberFormat;
	}

	/** How numbers of the pattern (of java.text.DecimalFormat) are shown and read: in the chosen number format and negative form. */
	public DecimalFormat getNumberFormat(String pattern) {
		DecimalFormat format = new DecimalFormat(pattern, numberFormat == null ? DecimalFormatSymbols.getInstance(locale) : numberFormat.getDecimalFormatSymbols());
		if (negativeNumberFormat != null) {
			negativeNumberFormat.applyTo(format);
		}
		return format;
	}

	public String getDatePattern() {
		return datePattern;
	}

	public Locale getLocale() {
		return locale;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public LanguageTag getLanguage() {
		return getLanguageTag();
	}

	public LanguageTag getLanguageTag() {
		return LanguageTag.of(locale.toLanguageTag());
	}

	public Text format(Data<?> data) {
		return data == null ? Text.NIL : data.format(this);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DataFormatContext && ((DataFormatContext) o).locale.equals(locale)
				&& ((DataFormatContext) o).timeZone.equals(timeZone);
	}

	@Override
	public int hashCode() {
		return locale.hashCode();
	}

	@Override
	public String toString() {
		return locale.toLanguageTag();
	}
}
