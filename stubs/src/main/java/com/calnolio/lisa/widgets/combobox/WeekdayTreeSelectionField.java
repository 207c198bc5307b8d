// Stand-in for the maker's library com.calnolio.lisa.widgets.combobox: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.combobox;

public class WeekdayTreeSelectionField  {

	public WeekdayTreeSelectionField(java.util.List<com.calnolio.lisa.time.Weekday> a) {
	}
}
