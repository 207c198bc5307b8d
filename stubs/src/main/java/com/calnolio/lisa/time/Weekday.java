// Stand-in for the maker's library com.calnolio.lisa.time: the days of the week.
package com.calnolio.lisa.time;

public enum Weekday {
	MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
}
