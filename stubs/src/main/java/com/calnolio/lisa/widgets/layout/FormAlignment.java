// Stand-in for the maker's library com.calnolio.lisa.widgets.layout: where and how a component sits in its form cell.
package com.calnolio.lisa.widgets.layout;

public enum FormAlignment {
	BOTH_FILL, CENTER, HORIZONTAL_FILL, VERTICAL_FILL, WEST, EAST, NORTH, NORTHWEST, NORTHEAST, NORTH_FILL, LABEL_WEST, LABEL_EAST
}
