// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.field;

public class TimeField extends javax.swing.JTextField {

	private boolean usable;

	public TimeField(boolean a) {
	}

	public void setUsable(boolean a) {
		this.usable = a;
	}
}
