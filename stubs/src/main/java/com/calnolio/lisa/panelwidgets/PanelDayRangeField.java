// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a day range field of a panel model.
package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.widgets.DayRangeField;

public class PanelDayRangeField extends DayRangeField {

	private PanelModel model;
	private String key;
	private ln.base_data.time.interval.DateInterval limitRange;

	/** Shows and sets the model's day range; the limit bounds what may be chosen. */
	public void setModelAndKey(PanelModel model, String key, ln.base_data.time.interval.DateInterval limitRange) {
		this.model = model;
		this.key = key;
		this.limitRange = limitRange;
		Object v = model.get(key);
		if (v instanceof ln.base_data.time.interval.DateInterval) {
			setDayRange((ln.base_data.time.interval.DateInterval) v);
		}
	}

	public void activate() {
	}

	public void deactivate() {
		if (model != null) {
			model.set(key, getDayRange());
		}
	}
}
