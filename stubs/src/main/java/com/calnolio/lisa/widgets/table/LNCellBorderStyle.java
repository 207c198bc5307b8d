// Stand-in for the maker's library com.calnolio.lisa.widgets.table: a named border style of a table cell.
package com.calnolio.lisa.widgets.table;

public class LNCellBorderStyle  {

	public static final LNCellBorderStyle RED_BORDER = new LNCellBorderStyle("RED_BORDER");

	public static final LNCellBorderStyle RED_CORNER = new LNCellBorderStyle("RED_CORNER");

	public static final LNCellBorderStyle BLACK = new LNCellBorderStyle("BLACK");

	public static final LNCellBorderStyle NONE = new LNCellBorderStyle("NONE");

	public static final LNCellBorderStyle BLACK_THICK = new LNCellBorderStyle("BLACK_THICK");

	private final String name;

	public LNCellBorderStyle(String name) {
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
