// Stand-in for the maker's library com.calnolio.lisa.util: a sparse table of values by row and column, kept in a hash map.
package com.calnolio.lisa.util;

import java.util.HashMap;
import java.util.Map;

public class Map2DImpl implements Map2D, java.io.Serializable {

	private final Map<Long, Object> values = new HashMap<>();

	private static long key(int row, int column) {
		return ((long) row << 32) | (column & 0xffffffffL);
	}

	@Override
	public Object get(int row, int column) {
		return values.get(key(row, column));
	}

	@Override
	public void put(int row, int column, Object value) {
		if (value == null) {
			values.remove(key(row, column));
		} else {
			values.put(key(row, column), value);
		}
	}
}
