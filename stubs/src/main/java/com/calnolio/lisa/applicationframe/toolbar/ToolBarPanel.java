// Stand-in for the maker's library com.calnolio.lisa.applicationframe.toolbar: the panel that shows a tool bar (the bar fills it).
package com.calnolio.lisa.applicationframe.toolbar;

public class ToolBarPanel extends javax.swing.JPanel {

	public ToolBarPanel(com.calnolio.lisa.applicationframe.toolbar.ToolBar toolBar) {
		super(new java.awt.BorderLayout());
		add(toolBar, java.awt.BorderLayout.CENTER);
	}
}
