// Stand-in for the maker's library com.calnolio.lisa.applicationframe.section.explorer: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.section.explorer;

public interface Explorer  {

	public interface CurrentExplorerNodeDelegator {
	}

	public interface DoubleClickAndEnterController {
	}

	public static final Object SELECTED_NODE = null;

	Object getCurrentExplorerNode();

	javax.swing.tree.TreePath getTreePath(Object a);

	Object getTreeTable();

	boolean isDetailPanelVisible();

	void requestFocus();

	void setCurrentExplorerNode(javax.swing.tree.TreePath a, int b);

	void setErrorText(ln.base_data.i18n.UIText a);

	void setErrorTextEnabled(boolean a);

	void setRootVisible(boolean a);
}
