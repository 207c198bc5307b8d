// Stand-in for the maker's library com.calnolio.lisa.widgets: two day fields, from and to.
package com.calnolio.lisa.widgets;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import com.calnolio.lisa.widgets.field.DayField;

import ln.base_data.time.interval.DateInterval;
import ln.base_data.time.point.Date;

public class DayRangeField extends JPanel implements Usable {

	private final DayField startField = new DayField();
	private final DayField endField = new DayField();

	public DayRangeField() {
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		add(startField);
		add(new JLabel("-"));
		add(endField);
	}

	public DateInterval getDayRange() {
		Date start = startField.getDate();
		Date end = endField.getDate();
		return start.isNIL() || end.isNIL() ? DateInterval.NIL : DateInterval.valueOf(start, end);
	}

	public void setDayRange(DateInterval range) {
		startField.setDate(range == null || range.isNIL() ? Date.NIL : range.getStart());
		endField.setDate(range == null || range.isNIL() ? Date.NIL : range.getEnd());
	}

	@Override
	public void setUsable(boolean usable) {
		startField.setUsable(usable);
		endField.setUsable(usable);
	}

	@Override
	public boolean isUsable() {
		return startField.isUsable();
	}
}
