// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.treetable;

public class TreePathRange  {

	public TreePathRange(javax.swing.tree.TreePath a, com.calnolio.lisa.widgets.treetable.ColumnRange b) {
	}
}
