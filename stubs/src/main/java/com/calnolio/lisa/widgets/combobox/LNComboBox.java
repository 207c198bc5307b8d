// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.combobox;

public class LNComboBox extends javax.swing.JComboBox<Object> {

	private boolean usable;

	private java.awt.Component lNComboBoxModel;

	public LNComboBox(Object a) {
	}

	public void setLNComboBoxModel(java.awt.Component a) {
		this.lNComboBoxModel = a;
	}

	public void setUsable(boolean a) {
		this.usable = a;
	}

	public LNComboBox() {
	}
}
