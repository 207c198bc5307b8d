// Stand-in for the maker's library com.calnolio.lisa.widgets: a hint on how a date is shown (with time or not, a DateFormat style); fields keep their hints but show dates in their default form, so it keeps nothing.
package com.calnolio.lisa.widgets.field.datafield.renderinghints;

public class DateTimeFormatRenderingHint  {

	public DateTimeFormatRenderingHint(boolean withTime, int dateStyle) {
	}
}
