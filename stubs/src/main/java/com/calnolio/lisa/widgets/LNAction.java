// Stand-in for the maker's library com.calnolio.lisa.widgets: a Swing action; the symbol it may be made with is not drawn (symbols are names without images here).
package com.calnolio.lisa.widgets;

public abstract class LNAction extends javax.swing.AbstractAction {

	public LNAction(ln.base_data.other.Symbol symbol) {
	}

	public LNAction() {
	}
}
