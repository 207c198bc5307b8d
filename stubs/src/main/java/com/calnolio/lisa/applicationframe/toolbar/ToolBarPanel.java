// Stand-in for the maker's library com.calnolio.lisa.applicationframe.toolbar: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.toolbar;

public class ToolBarPanel extends javax.swing.JPanel {

	public ToolBarPanel(com.calnolio.lisa.applicationframe.toolbar.ToolBar a) {
	}
}
