// Stand-in for the maker's library com.calnolio.lisa.applicationframe.statusbar: the status bar under an application frame.
package com.calnolio.lisa.applicationframe.statusbar;

import javax.swing.JPanel;

import com.calnolio.lisa.panelwidgets.PanelModel;

public class StatusBar extends JPanel implements com.calnolio.lisa.util.status.StatusListener {

	private final javax.swing.JLabel statusLabel = new javax.swing.JLabel();

	public StatusBar() {
		super(new java.awt.BorderLayout());
		add(statusLabel, java.awt.BorderLayout.CENTER);
	}

	@Override
	public void statusChanged(com.calnolio.lisa.util.status.Status status) {
		statusLabel.setText(status == null ? "" : String.valueOf(status));
	}


	private PanelModel modelLocaleButtonModel;

	public void setModelLocaleButtonModel(PanelModel model) {
		this.modelLocaleButtonModel = model;
	}

}
