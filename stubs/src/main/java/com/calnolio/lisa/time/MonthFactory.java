// Stand-in for the maker's library com.calnolio.lisa.time: builds a month from its text form "M2024-03".
package com.calnolio.lisa.time;

public final class MonthFactory {

	private MonthFactory() {
	}

	public static Month createMonth(String persistent) {
		String v = persistent.startsWith("M") ? persistent.substring(1) : persistent;
		String[] p = v.split("-");
		return new Month(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
	}
}
