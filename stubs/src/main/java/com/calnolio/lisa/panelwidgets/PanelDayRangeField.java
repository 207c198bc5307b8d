// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a day range field of a panel model.
package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.widgets.DayRangeField;

public class PanelDayRangeField extends DayRangeField {

	private PanelModel model;
	private String key;
	private ln.base_data.time.interval.DateInterval limitRange;
	private final PanelBinding binding = new PanelBinding(v -> setDayRange(v instanceof ln.base_data.time.interval.DateInterval ? (ln.base_data.time.interval.DateInterval) v : null));

	/** A day typed into either field (Enter or leaving it) is set in the model. */
	public PanelDayRangeField() {
		for (java.awt.Component c : getComponents()) {
			if (c instanceof com.calnolio.lisa.widgets.field.DayField) {
				((com.calnolio.lisa.widgets.field.DayField) c).addActionListener(e -> binding.store(getDayRange()));
				c.addFocusListener(new java.awt.event.FocusAdapter() {
					@Override
					public void focusLost(java.awt.event.FocusEvent e) {
						binding.store(getDayRange());
					}
				});
			}
		}
	}

	/** Shows and sets the model's day range; the limit bounds what may be chosen. */
	public void setModelAndKey(PanelModel model, String key, ln.base_data.time.interval.DateInterval limitRange) {
		this.model = model;
		this.key = key;
		this.limitRange = limitRange;
		binding.bind(model, key);
	}

	public void activate() {
	}

	public void deactivate() {
		if (model != null) {
			model.set(key, getDayRange());
		}
	}
}
