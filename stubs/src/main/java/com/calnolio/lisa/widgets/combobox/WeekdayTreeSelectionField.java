// Stand-in for the maker's library com.calnolio.lisa.widgets: the editor of a weekday cell, made with the weekdays to offer; the tables of this stand-in do not use the cell editors of the cell formats, so it is never shown and keeps nothing.
package com.calnolio.lisa.widgets.combobox;

public class WeekdayTreeSelectionField  {

	public WeekdayTreeSelectionField(java.util.List<com.calnolio.lisa.time.Weekday> weekdays) {
	}
}
