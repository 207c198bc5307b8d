// Stand-in for the maker's library com.calnolio.lisa.widgets: a selection field (combo box) of the weekdays it is made with; as the editor of a weekday cell of a list editor, it gives the chosen weekday.
package com.calnolio.lisa.widgets.combobox;

public class WeekdayTreeSelectionField extends SelectionField {

	public WeekdayTreeSelectionField(java.util.List<com.calnolio.lisa.time.Weekday> weekdays) {
		for (com.calnolio.lisa.time.Weekday weekday : weekdays) {
			addItem(weekday);
		}
	}
}
