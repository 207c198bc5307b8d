// Stand-in for the maker's library com.calnolio.lisa.widgets.mainmenu: what the main menu works in: its application container.
package com.calnolio.lisa.widgets.mainmenu;

import com.calnolio.lisa.applicationframe.UIContainer;

public interface MainMenuContext {

	UIContainer getUIContainer();

	ln.base_data.other.Symbol getSectionSymbol();

	ln.base_data.Data getApplicationFrameTitle();

	com.calnolio.lisa.doc.AbstractMediaDocumentSource createMediaDocumentSource();

	/** The field to switch the workspace with. */
	javax.swing.JComponent getWorkspaceNavigator();

	ln.base_data.time.point.UTC getLastLoginTime();

	com.calnolio.lisa.widgets.menutree.MenuNode getMenuRoot();

	void menuNodeSelected(com.calnolio.lisa.widgets.menutree.MenuNode menuNode);

	void menuNodeRollOver(com.calnolio.lisa.widgets.menutree.MenuNode menuNode);

	/** The runnable runs when the menu is built anew. */
	void addMenuRootListener(Runnable listener);
}
