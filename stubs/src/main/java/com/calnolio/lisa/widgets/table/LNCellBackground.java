// Stand-in for the maker's library com.calnolio.lisa.widgets.table: a named background colour of a table cell.
package com.calnolio.lisa.widgets.table;

public class LNCellBackground  {

	public static final LNCellBackground UNIQUE_WHITE = new LNCellBackground("UNIQUE_WHITE");

	public static final LNCellBackground UNIQUE_LIGHT_GREY = new LNCellBackground("UNIQUE_LIGHT_GREY");

	public static final LNCellBackground UNIQUE_PURPLE = new LNCellBackground("UNIQUE_PURPLE");

	public static final LNCellBackground UNIQUE_RED = new LNCellBackground("UNIQUE_RED");

	public static final LNCellBackground UNIQUE_BLUE = new LNCellBackground("UNIQUE_BLUE");

	public static final LNCellBackground UNIQUE_GREEN = new LNCellBackground("UNIQUE_GREEN");

	public static final LNCellBackground UNIQUE_YELLOW = new LNCellBackground("UNIQUE_YELLOW");

	public static final LNCellBackground UNIQUE_GREY_BLUE = new LNCellBackground("UNIQUE_GREY_BLUE");

	private final String name;

	public LNCellBackground(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
