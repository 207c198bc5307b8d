// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.panelwidgets;

public class PanelMultiLineLabel extends com.calnolio.lisa.widgets.MultiLineLabel {

	private boolean visible;

	private boolean requestFocusEnabled;

	public void setRequestFocusEnabled(boolean a) {
		this.requestFocusEnabled = a;
	}

	public void setVisible(boolean a) {
		this.visible = a;
	}
}
