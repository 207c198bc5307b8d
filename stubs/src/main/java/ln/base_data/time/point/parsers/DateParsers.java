// Stand-in for the maker's library ln.base_data: ways to read a day from text.
package ln.base_data.time.point.parsers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import ln.base_data.time.point.Date;

public enum DateParsers {
	YYYYMMDD(DateTimeFormatter.BASIC_ISO_DATE), ISO8601(DateTimeFormatter.ISO_LOCAL_DATE);

	private final DateTimeFormatter formatter;

	DateParsers(DateTimeFormatter formatter) {
		this.formatter = formatter;
	}

	/** The day, or NIL when the text is not of this form. */
	public Date parse(String text) {
		try {
			return text == null ? Date.NIL : Date.valueOf(LocalDate.parse(text.trim(), formatter));
		} catch (DateTimeParseException e) {
			return Date.NIL;
		}
	}
}
