// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.panelwidgets;

public class LocalizableNameField extends com.calnolio.lisa.widgets.LNPanel {

	private boolean visible;

	private boolean usable;

	public LocalizableNameField(Object a, Object b) {
	}

	public void activate() {
	}

	public void deactivate() {
	}

	public void setUsable(boolean a) {
		this.usable = a;
	}

	public void setVisible(boolean a) {
		this.visible = a;
	}
}
