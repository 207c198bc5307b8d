// Stand-in for the maker's library com.calnolio.lisa.widgets.treetable: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.treetable;

public class LNTreeTableContext  {

	public Object getInteractedCell() {
		return null;
	}

	public Object getSelection() {
		return null;
	}

	public com.calnolio.lisa.ui.UIContext getUIContext() {
		return null;
	}
}
