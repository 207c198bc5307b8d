// Stand-in for the maker's library com.calnolio.lisa.panelwidgets: a day field showing and setting a Date value of a panel model.
package com.calnolio.lisa.panelwidgets;

import com.calnolio.lisa.widgets.field.DayField;

import ln.base_data.time.point.Date;

public class PanelDayField extends DayField {

	private final PanelBinding binding = new PanelBinding(v -> setDate(v instanceof Date ? (Date) v : Date.NIL));

	public PanelDayField() {
		addActionListener(e -> binding.store(getDate()));
		addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusLost(java.awt.event.FocusEvent e) {
				binding.store(getDate());
			}
		});
	}

	public PanelDayField(PanelModel model, String key) {
		this();
		setModelAndKey(model, key);
	}

	public void setModelAndKey(PanelModel model, String key) {
		binding.bind(model, key);
	}
}
