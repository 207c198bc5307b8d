// Stand-in for the maker's library com.calnolio.lisa.widgets.field: a text field for a duration in seconds.
package com.calnolio.lisa.widgets.field;

import javax.swing.JTextField;

import com.calnolio.lisa.widgets.Usable;

import ln.base_data.time.period.Time;
import ln.ui_x.XComponent;

public class TimeField extends JTextField implements Usable, XComponent {

	public TimeField(boolean showSeconds) {
		this(Time.NIL, showSeconds);
	}

	public TimeField(Time value, boolean showSeconds) {
		super(8);
		setTimeValue(value);
	}

	/** The duration typed in; NIL if the text is none. */
	public Time getTimeValue() {
		try {
			return Time.TYPE.decode(getText());
		} catch (Exception e) {
			return Time.NIL;
		}
	}

	public void setToolTipText(ln.base_data.Data<?> text) {
		setToolTipText(text == null || text.isNIL() ? null : String.valueOf(text));
	}

	public void setTimeValue(Time value) {
		setText(value == null || value.isNIL() ? "" : Time.TYPE.encode(value));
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
