// Stand-in for the maker's library com.calnolio.lisa.widgets.sheet: computes the value of a cell.
package com.calnolio.lisa.widgets.sheet;

public interface CellFormula {

	Object getValue(Cell cell);
}
