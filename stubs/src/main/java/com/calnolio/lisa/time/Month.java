// Stand-in for the maker's library com.calnolio.lisa.time: one month of a year (text form "M2024-03").
package com.calnolio.lisa.time;

public class Month extends Period implements Comparable<Month> {

	private final int year;
	private final int month;

	public Month(int year, int month) {
		int index = year * 12 + (month - 1);
		this.year = Math.floorDiv(index, 12);
		this.month = Math.floorMod(index, 12) + 1;
	}

	public int getYear() {
		return year;
	}

	/** 1 = January. */
	public int getMonth() {
		return month;
	}

	@Override
	java.time.LocalDate firstDay() {
		return java.time.LocalDate.of(year, month, 1);
	}

	@Override
	java.time.LocalDate lastDay() {
		return firstDay().plusMonths(1).minusDays(1);
	}

	@Override
	public Period createPeriod(int offset) {
		return new Month(year, month + offset);
	}

	@Override
	public String makePersistent() {
		return String.format("M%04d-%02d", year, month);
	}

	@Override
	public int compareTo(Month o) {
		return Integer.compare(year * 12 + month, o.year * 12 + o.month);
	}
}
