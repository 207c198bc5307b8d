// Stand-in for the maker's library com.calnolio.lisa.widgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets;

public class LNButton extends javax.swing.JButton {

	private boolean usable;

	public LNButton(ln.base_data.Data<?> a) {
	}

	public static LNButton createToolbarButton(Object a) {
		return null;
	}

	public boolean isUsable() {
		return usable;
	}

	public void setUsable(boolean a) {
		this.usable = a;
	}
}
