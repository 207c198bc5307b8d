// Stand-in for the maker's library com.calnolio.lisa.widgets.tabbedpane: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.tabbedpane;

public class LNTabbedPane extends javax.swing.JTabbedPane {

	public LNTabbedPane(com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel a) {
	}

	public LNTabbedPane(com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel a, int b) {
	}

	public static LNTabbedPane createEmbedded(com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel a, int b) {
		return null;
	}
}
