// Stand-in for the maker's library com.calnolio.lisa.locale: the date format a user chose.
package com.calnolio.lisa.locale;

public enum UIDateFormat {
	GERMAN("de", "dd.MM.yyyy"), ENGLISH_US("en_US", "MM/dd/yyyy"), ENGLISH_GB("en_GB", "dd/MM/yyyy"), ISO("iso", "yyyy-MM-dd");

	private final String key;
	private final String dateFormat;

	UIDateFormat(String key, String dateFormat) {
		this.key = key;
		this.dateFormat = dateFormat;
	}

	public String getKey() {
		return key;
	}

	/** The pattern of this choice, of java.time.format.DateTimeFormatter. */
	public String getPattern() {
		return dateFormat;
	}

	/** The format of this choice, for dates of the model. */
	public DateFormat getDateFormat() {
		return new DateFormat(dateFormat);
	}

	/** Writes a date with a pattern of java.time.format.DateTimeFormatter. */
	public static final class DateFormat {

		private final java.time.format.DateTimeFormatter formatter;

		DateFormat(String pattern) {
			formatter = java.time.format.DateTimeFormatter.ofPattern(pattern);
		}

		public String format(ln.base_data.time.point.Date date) {
			return date == null || date.isNIL() ? "" : formatter.format(date.toLocalDate());
		}
	}
}
