// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.treetable;

public class LNTreeTableSelection  {

	public com.calnolio.lisa.widgets.treetable.LNTreeTableCell getFocusedCell() {
		return null;
	}

	public Object getSelectedColums() {
		return null;
	}

	public LNTreeTableSelection(com.calnolio.lisa.widgets.treetable.TreePathRange[] a, com.calnolio.lisa.widgets.treetable.LNTreeTableCell b, com.calnolio.lisa.widgets.treetable.LNTreeTableCell c, com.calnolio.lisa.widgets.treetable.LNTreeTableCell d) {
	}
}
