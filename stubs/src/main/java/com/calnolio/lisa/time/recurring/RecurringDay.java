// Stand-in for the maker's library com.calnolio.lisa.time: a day that recurs every year (month and day of month; text form "MM-DD").
package com.calnolio.lisa.time.recurring;

public class RecurringDay implements java.io.Serializable {

	private final int month;
	private final int day;

	public RecurringDay(int month, int day) {
		this.month = month;
		this.day = day;
	}

	public RecurringDay(String persistent) {
		String[] p = persistent.split("-");
		this.month = Integer.parseInt(p[0]);
		this.day = Integer.parseInt(p[1]);
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public String makePersistent() {
		return String.format("%02d-%02d", month, day);
	}
}
