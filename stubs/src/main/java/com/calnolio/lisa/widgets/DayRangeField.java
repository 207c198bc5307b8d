// Stand-in for the maker's library com.calnolio.lisa.widgets: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets;

public class DayRangeField extends javax.swing.JPanel {

	public ln.base_data.time.interval.DateInterval getDayRange() {
		return null;
	}
}
