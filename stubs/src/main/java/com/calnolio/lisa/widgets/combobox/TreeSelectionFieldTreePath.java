// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.combobox;

public class TreeSelectionFieldTreePath  {

	public static final Object EMPTY = null;

	public Object getTreePath() {
		return null;
	}

	public boolean isEmpty() {
		return false;
	}
}
