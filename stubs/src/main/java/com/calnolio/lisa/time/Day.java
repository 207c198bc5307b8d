// Stand-in for the maker's library com.calnolio.lisa.time: one calendar day (text form "D2024-03-15").
package com.calnolio.lisa.time;

import java.time.LocalDate;

public class Day extends Period {

	private final LocalDate date;

	public Day(int year, int month, int day) {
		this.date = LocalDate.of(year, month, day);
	}

	public int getYear() {
		return date.getYear();
	}

	public int getMonth() {
		return date.getMonthValue();
	}

	public int getDay() {
		return date.getDayOfMonth();
	}

	@Override
	java.time.LocalDate firstDay() {
		return date;
	}

	@Override
	java.time.LocalDate lastDay() {
		return date;
	}

	public Month toMonth() {
		return new Month(date.getYear(), date.getMonthValue());
	}

	public String toPersistent() {
		return makePersistent();
	}

	@Override
	public Period createPeriod(int offset) {
		LocalDate d = date.plusDays(offset);
		return new Day(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
	}

	@Override
	public String makePersistent() {
		return "D" + date;
	}
}
