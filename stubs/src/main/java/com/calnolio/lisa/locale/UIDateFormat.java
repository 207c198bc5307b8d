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

	/** The pattern for java.text.SimpleDateFormat. */
	public String getDateFormat() {
		return dateFormat;
	}
}
