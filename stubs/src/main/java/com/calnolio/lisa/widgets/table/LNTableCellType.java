// Stand-in for the maker's library com.calnolio.lisa.widgets.table: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.table;

public class LNTableCellType  {

	public static final Object NO_COPY_PASTE_SUPPORTED = null;

	public static final Object DATA_TYPE_CELL_TYPE = null;

	public static final Object FORMATTED_NUMBER_CELL_TYPE_TWO_DIGITS = null;

	public static final Object STRING_CELL_TYPE = null;

	public static final Object BOOLEAN_CELL_TYPE = null;

	public LNTableCellType(String a) {
	}
}
