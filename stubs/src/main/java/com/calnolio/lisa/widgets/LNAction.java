// Stand-in for the maker's library com.calnolio.lisa.widgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets;

public abstract class LNAction extends javax.swing.AbstractAction {

	public LNAction(ln.base_data.other.Symbol a) {
	}

	public LNAction() {
	}
}
