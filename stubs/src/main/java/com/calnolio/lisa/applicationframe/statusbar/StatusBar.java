// Stand-in for the maker's library com.calnolio.lisa.applicationframe.statusbar: the status bar under an application frame.
package com.calnolio.lisa.applicationframe.statusbar;

import javax.swing.JPanel;

import com.calnolio.lisa.panelwidgets.PanelModel;

public class StatusBar extends JPanel {

	private PanelModel modelLocaleButtonModel;

	public void setModelLocaleButtonModel(PanelModel model) {
		this.modelLocaleButtonModel = model;
	}

	public PanelModel getModelLocaleButtonModel() {
		return modelLocaleButtonModel;
	}
}
