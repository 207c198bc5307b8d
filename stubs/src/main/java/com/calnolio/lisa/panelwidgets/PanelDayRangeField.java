// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.panelwidgets;

public class PanelDayRangeField extends com.calnolio.lisa.widgets.DayRangeField {

	private boolean usable;

	public void activate() {
	}

	public void deactivate() {
	}

	public boolean isUsable() {
		return usable;
	}

	public void setUsable(boolean a) {
		this.usable = a;
	}
}
