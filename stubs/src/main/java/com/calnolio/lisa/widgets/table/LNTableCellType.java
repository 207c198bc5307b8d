// Stand-in for the maker's library com.calnolio.lisa.widgets.table: the named type of a table cell (how it is edited and shown).
package com.calnolio.lisa.widgets.table;

public class LNTableCellType  {

	public static final LNTableCellType NO_COPY_PASTE_SUPPORTED = new LNTableCellType("NO_COPY_PASTE_SUPPORTED");

	public static final LNTableCellType DATA_TYPE_CELL_TYPE = new LNTableCellType("DATA_TYPE_CELL_TYPE");

	public static final LNTableCellType FORMATTED_NUMBER_CELL_TYPE_TWO_DIGITS = new LNTableCellType("FORMATTED_NUMBER_CELL_TYPE_TWO_DIGITS");

	public static final LNTableCellType STRING_CELL_TYPE = new LNTableCellType("STRING_CELL_TYPE");

	public static final LNTableCellType BOOLEAN_CELL_TYPE = new LNTableCellType("BOOLEAN_CELL_TYPE");

	private final String name;

	public LNTableCellType(String name) {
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
