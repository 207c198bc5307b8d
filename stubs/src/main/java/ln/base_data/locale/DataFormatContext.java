// Stand-in for the maker's library ln.base_data: the locale (language, formats, time zone) in which Data values are shown.
package ln.base_data.locale;

import java.util.Locale;
import java.util.TimeZone;

import ln.base_data.Data;
import ln.base_data.text.Text;

public class DataFormatContext {

	private final Locale locale;
	private final TimeZone timeZone;
	private final String datePattern;

	public DataFormatContext(Locale locale) {
		this(locale, TimeZone.getDefault());
	}

	public DataFormatContext(Locale locale, TimeZone timeZone) {
		this(locale, timeZone, null);
	}

	/** With the pattern (of java.time.format.DateTimeFormatter) in which days are shown; null for the locale's own. */
	public DataFormatContext(Locale locale, TimeZone timeZone, String datePattern) {
		this.locale = locale;
		this.timeZone = timeZone;
		this.datePattern = datePattern;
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
