// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a time field showing and setting a Time value of a panel model.
package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.widgets.field.TimeField;

import ln.base_data.time.period.Time;

public class PanelTimeOfDayField extends TimeField {

	private final PanelBinding binding = new PanelBinding(v -> setTimeValue(v instanceof Time ? (Time) v : Time.NIL));

	public PanelTimeOfDayField(boolean showSeconds) {
		super(showSeconds);
		addActionListener(e -> binding.store(getTimeValue()));
	}

	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
	}
}
