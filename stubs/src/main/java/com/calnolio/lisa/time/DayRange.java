// Stand-in for the maker's library com.calnolio.lisa.time: the days from a first to a last day (text form "Y2024-03-01:2024-03-15").
package com.calnolio.lisa.time;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

public class DayRange extends Period {

	private final LocalDate first;
	private final LocalDate last;

	public DayRange(LocalDate first, LocalDate last) {
		this.first = first;
		this.last = last;
	}

	@Override
	LocalDate firstDay() {
		return first;
	}

	@Override
	LocalDate lastDay() {
		return last;
	}

	@Override
	public Period createPeriod(int offset) {
		long n = ChronoUnit.DAYS.between(first, last) + 1;
		return new DayRange(first.plusDays(n * offset), last.plusDays(n * offset));
	}

	@Override
	public String makePersistent() {
		return "Y" + first + ":" + last;
	}
}
