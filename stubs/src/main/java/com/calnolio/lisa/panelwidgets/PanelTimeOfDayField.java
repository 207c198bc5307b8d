// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a time of day field showing and setting a TimeOfDay value of a panel model; a text that is no time shows the value again.
package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.widgets.field.TimeOfDayField;

import ln.base_data.time.point.TimeOfDay;

public class PanelTimeOfDayField extends TimeOfDayField {

	private final PanelBinding binding = new PanelBinding(v -> setTimeOfDay(v instanceof TimeOfDay ? (TimeOfDay) v : TimeOfDay.NIL));

	public PanelTimeOfDayField(boolean showSeconds) {
		super(showSeconds);
		addActionListener(e -> commit());
		addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusLost(java.awt.event.FocusEvent e) {
				commit();
			}
		});
	}

	/** A time typed that differs from the one shown goes into the model; a text that is no time shows the model's time again. */
	private void commit() {
		if (commitEdit()) {
			binding.store(getTimeOfDay());
		}
	}

	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
	}
}
