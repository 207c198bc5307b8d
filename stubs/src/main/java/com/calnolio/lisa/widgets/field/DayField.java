// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a text field for a day, in the date format of the user interface.
package com.calnolio.lisa.widgets.field;

import javax.swing.JTextField;

import com.calnolio.lisa.widgets.Usable;

import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.time.point.Date;
import ln.ui_x.XComponent;

public class DayField extends JTextField implements Usable, XComponent {

	public DayField() {
		super(10);
	}

	/** The day typed in; NIL if the text is no day. */
	public Date getDate() {
		try {
			return Date.valueOf(java.time.LocalDate.parse(getText().trim(), Date.formatter(DisplayDataFormatContextManager.getDisplayDataFormatContext())));
		} catch (Exception e) {
			return Date.NIL;
		}
	}

	public void setDayValue(Date date) {
		setDate(date);
	}

	public void setDate(Date date) {
		setText(date == null || date.isNIL() ? "" : DisplayDataFormatContextManager.toDisplayString(date));
	}

	@Override
	public void setUsable(boolean usable) {
		setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return isEnabled();
	}
}
