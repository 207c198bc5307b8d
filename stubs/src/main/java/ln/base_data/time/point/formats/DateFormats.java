// Stand-in for the maker's library ln.base_data: fixed formats of a day as text.
package ln.base_data.time.point.formats;

import java.time.format.DateTimeFormatter;

import ln.base_data.text.Text;
import ln.base_data.time.point.Date;

public enum DateFormats {
	DD_MM_YYYY_UNDERSCORED("dd_MM_yyyy"), DD_MM_YYYY("dd.MM.yyyy"), YYYY_MM_DD("yyyy-MM-dd");

	private final DateTimeFormatter formatter;

	DateFormats(String pattern) {
		this.formatter = DateTimeFormatter.ofPattern(pattern);
	}

	public Text format(Date date) {
		return date == null || date.isNIL() ? Text.NIL : Text.valueOf(date.toLocalDate().format(formatter));
	}
}
