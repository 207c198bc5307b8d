// Stand-in for the maker's library com.calnolio.lisa.widgets.sheet: computes the value of a cell.
package com.calnolio.lisa.widgets.sheet;

public interface CellFormula {

	Object getValue(Cell cell);

	/** Takes a value the user entered into the cell; false when the cell takes none. */
	default boolean setValue(Cell cell, Object value) {
		return false;
	}
}
