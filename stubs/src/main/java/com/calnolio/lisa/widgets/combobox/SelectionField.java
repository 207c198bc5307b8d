// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.combobox;

public class SelectionField extends javax.swing.JComboBox<Object> {

	private boolean usable;

	public void setUsable(boolean a) {
		this.usable = a;
	}
}
