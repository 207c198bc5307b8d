// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: a range of columns, first to last.
package com.calnolio.lisa.widgets.treetable;

public final class ColumnRange {

	private final int first;
	private final int last;

	public ColumnRange(int first, int last) {
		this.first = first;
		this.last = last;
	}

	public int getFirst() {
		return first;
	}

	public int getLast() {
		return last;
	}
}
