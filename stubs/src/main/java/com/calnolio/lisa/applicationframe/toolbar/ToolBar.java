// Stand-in for the maker's library com.calnolio.lisa.applicationframe.toolbar: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.toolbar;

public class ToolBar extends javax.swing.JToolBar {

	public com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup getOrCreateToolBarGroup(String a) {
		return null;
	}

	public com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup newGroup(String a) {
		return null;
	}
}
