// Stand-in for the maker's library com.calnolio.base: a calendar date (year, month 1-12, day).
package com.calnolio.base.time;

import java.io.Serializable;

public final class LocalDate implements Comparable<LocalDate>, Serializable {

	private static final long serialVersionUID = 1L;

	private final java.time.LocalDate date;

	private LocalDate(java.time.LocalDate date) {
		this.date = date;
	}

	public static LocalDate of(int year, int month, int day) {
		return new LocalDate(java.time.LocalDate.of(year, month, day));
	}

	public static LocalDate ofJdk(java.time.LocalDate date) {
		return new LocalDate(date);
	}

	public int year() {
		return date.getYear();
	}

	public int month() {
		return date.getMonthValue();
	}

	public int day() {
		return date.getDayOfMonth();
	}

	@Override
	public int compareTo(LocalDate other) {
		return date.compareTo(other.date);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof LocalDate && ((LocalDate) obj).date.equals(date);
	}

	@Override
	public int hashCode() {
		return date.hashCode();
	}

	@Override
	public String toString() {
		return date.toString();
	}
}
