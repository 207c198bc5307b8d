// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.combobox;

public class TreeSelectionFieldModelIterator  {

	public TreeSelectionFieldModelIterator(boolean a, Object b, int c, boolean d, java.util.HashSet<com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath> e) {
	}
}
