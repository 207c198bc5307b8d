// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.panelwidgets;

public class PanelLabel extends com.calnolio.lisa.widgets.LNLabel {

	private boolean visible;

	private ln.base_data.Data<?> text;

	public PanelLabel(com.calnolio.lisa.panelwidgets.PanelModel a, String b) {
	}

	public Object getTextAsData() {
		return null;
	}

	public void setModelAndKey(java.awt.Component a, String b) {
	}

	public void setText(ln.base_data.Data<?> a) {
		this.text = a;
	}

	public void setVisible(boolean a) {
		this.visible = a;
	}
}
