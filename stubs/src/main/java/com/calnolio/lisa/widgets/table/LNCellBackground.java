// Stand-in for the maker's library com.calnolio.lisa.widgets.table: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.table;

public class LNCellBackground  {

	public static final Object UNIQUE_WHITE = null;

	public static final Object UNIQUE_LIGHT_GREY = null;

	public static final Object UNIQUE_PURPLE = null;

	public static final Object UNIQUE_RED = null;

	public static final Object UNIQUE_BLUE = null;

	public static final Object UNIQUE_GREEN = null;

	public static final Object UNIQUE_YELLOW = null;

	public static final Object UNIQUE_GREY_BLUE = null;
}
