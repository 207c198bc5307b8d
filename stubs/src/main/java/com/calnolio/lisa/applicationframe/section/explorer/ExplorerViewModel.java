// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section.explorer: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.section.explorer;

public class ExplorerViewModel  {

	public Object getChild(Object a, int b) {
		return null;
	}

	public int getChildCount(Object a) {
		return 0;
	}

	public Object getParent(Object a) {
		return null;
	}

	public javax.swing.tree.TreePath getPath(Object a) {
		return null;
	}

	public Object getRoot() {
		return null;
	}

	public javax.swing.tree.TreePath getRootParentPath() {
		return null;
	}
}
