// Stand-in for the maker's library com.calnolio.lisa.widgets: a panel with a text above a report viewer that shows the SimpleTableReport kept in a panel model under a key (shown again when that value changes).
package com.calnolio.lisa.widgets;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.report.SimpleTableReportViewer;

public class SimpleTableReportPanel extends javax.swing.JPanel {

	private final String key;
	private final SimpleTableReportViewer viewer = new SimpleTableReportViewer();
	private final java.beans.PropertyChangeListener reportListener = event -> showReport();
	private PanelModel model;

	/** The cell handler (a SimpleTableReportCellHandler) handles the cells of the report. */
	public SimpleTableReportPanel(String key, Object cellHandler, ln.base_data.Data<?> text) {
		super(new java.awt.BorderLayout(0, 4));
		this.key = key;
		if (cellHandler instanceof com.calnolio.lisa.report.SimpleTableReportCellHandler) {
			viewer.setCellEditorHandler((com.calnolio.lisa.report.SimpleTableReportCellHandler) cellHandler);
		}
		add(new javax.swing.JLabel(String.valueOf(text)), java.awt.BorderLayout.NORTH);
		add(viewer, java.awt.BorderLayout.CENTER);
	}

	public Object getViewer() {
		return viewer;
	}

	public void setHyperlinkHandler(com.calnolio.lisa.report.HyperlinkHandler hyperlinkHandler) {
		viewer.setHyperlinkHandler(hyperlinkHandler);
	}

	/** Shows the report of the model under this panel's key, and again whenever that value changes. */
	public void setModel(PanelModel model) {
		if (this.model != null && this.model.getPropertyChangeFacade() != null) {
			this.model.getPropertyChangeFacade().removePropertyChangeListener(key, reportListener);
		}
		this.model = model;
		if (model != null && model.getPropertyChangeFacade() != null) {
			model.getPropertyChangeFacade().addPropertyChangeListener(key, reportListener);
		}
		showReport();
	}

	private void showReport() {
		Object report = model == null ? null : model.get(key);
		viewer.setSimpleTable(report instanceof SimpleTableReport ? (SimpleTableReport) report : SimpleTableReport.EMPTY, true);
	}
}
