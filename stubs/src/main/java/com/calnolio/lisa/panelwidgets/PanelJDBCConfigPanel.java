// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.panelwidgets;

public class PanelJDBCConfigPanel extends com.calnolio.lisa.widgets.InnerFormPanel {

	public PanelJDBCConfigPanel(Object a) {
	}

	public void activate() {
	}

	public void deactivate() {
	}
}
