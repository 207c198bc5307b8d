// Stand-in for the maker's library com.calnolio.lisa.datawrapper: converts values coming from data sources (Java values or data values) into strings, numbers and days.
package com.calnolio.lisa.datawrapper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;

import ln.base_data.Data;

public final class ValueConverter {

	private ValueConverter() {
	}

	/** The text of the value; null for null, "" for a NIL data value. */
	public static String toString(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Data) {
			Data<?> data = (Data<?>) value;
			return data.isNIL() ? "" : data.encode();
		}
		return value.toString();
	}

	public static double toDouble(Object value) {
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return Double.parseDouble(toString(value).trim().replace(',', '.'));
	}

	/** The whole number part of the value, e.g. 12 for "12.7". */
	public static long toLongIgnoreDecimalPoint(Object value) {
		if (value instanceof Number && !(value instanceof BigDecimal)) {
			return ((Number) value).longValue();
		}
		return new BigDecimal(toString(value).trim().replace(',', '.')).longValue();
	}

	/** The day of the value (a java.util.Date, LocalDate, day data value or ISO text); NULL for no value. */
	public static ln.source.api.Date toDate(Object value) {
		LocalDate day;
		if (value == null) {
			return ln.source.api.Date.NULL;
		} else if (value instanceof java.util.Date) {
			day = ((java.util.Date) value).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		} else if (value instanceof LocalDate) {
			day = (LocalDate) value;
		} else if (value instanceof ln.base_data.time.point.Date) {
			if (((ln.base_data.time.point.Date) value).isNIL()) {
				return ln.source.api.Date.NULL;
			}
			day = ((ln.base_data.time.point.Date) value).toLocalDate();
		} else {
			String text = toString(value).trim();
			if (text.isEmpty()) {
				return ln.source.api.Date.NULL;
			}
			day = LocalDate.parse(text);
		}
		return new ln.source.api.Date(day.getYear(), day.getMonthValue(), day.getDayOfMonth());
	}
}
