// Stand-in for the maker's library com.calnolio.lisa.util: a sparse table of values by row and column.
package com.calnolio.lisa.util;

public interface Map2D {

	Object get(int row, int column);

	void put(int row, int column, Object value);
}
