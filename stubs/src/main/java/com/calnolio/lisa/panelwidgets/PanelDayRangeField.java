// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a day range field of a panel model.
package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.widgets.DayRangeField;

public class PanelDayRangeField extends DayRangeField {

	public void activate() {
	}

	public void deactivate() {
	}
}
