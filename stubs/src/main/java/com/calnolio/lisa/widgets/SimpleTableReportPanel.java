// Stand-in for the maker's library com.calnolio.lisa.widgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets;

public class SimpleTableReportPanel extends javax.swing.JPanel {

	private com.calnolio.lisa.panelwidgets.PanelModel model;

	private com.calnolio.lisa.report.HyperlinkHandler hyperlinkHandler;

	public SimpleTableReportPanel(String a, Object b, ln.base_data.Data<?> c) {
	}

	public Object getViewer() {
		return null;
	}

	public void setHyperlinkHandler(com.calnolio.lisa.report.HyperlinkHandler a) {
		this.hyperlinkHandler = a;
	}

	public Object setModel(com.calnolio.lisa.panelwidgets.PanelModel a) {
		this.model = a;
		return null;
	}
}
