// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a panel string area inside a scroll pane.
package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.widgets.scroll.LNScrollPane;

public class PanelScrollStringArea extends LNScrollPane {

	private final PanelStringArea area = new PanelStringArea();

	public PanelScrollStringArea() {
		setViewportView(area);
	}

	public void setModelAndKey(PanelModel model, String key) {
		area.setModelAndKey(model, key);
	}

	public void setUsable(boolean usable) {
		area.setUsable(usable);
	}
}
