// Stand-in for the maker's library com.calnolio.document: Cinema with the members the project calls, values held in memory.
package com.calnolio.document.cinema;

public class Cinema {

	public static Object cinemas() {
		return null;
	}
}
