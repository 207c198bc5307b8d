// Stand-in for the maker's library com.calnolio.lisa.widgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets;

public class SymbolChooser extends javax.swing.JPanel {

	public SymbolChooser(byte a) {
	}

	public String getSelectedSymbol() {
		return null;
	}

	public void initSelectionField(com.calnolio.lisa.applicationframe.section.detailpanel.DPSectionModel a, String b) {
	}
}
