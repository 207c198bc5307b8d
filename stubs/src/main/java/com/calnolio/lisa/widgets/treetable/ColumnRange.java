// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.treetable;

public class ColumnRange  {

	public ColumnRange(Integer a, Integer b) {
	}
}
