// Stand-in for the maker's library com.calnolio.lisa.widgets.field.datafield.renderinghints: a plain stand-in of the UI framework.
package com.calnolio.lisa.widgets.field.datafield.renderinghints;

public class DateTimeFormatRenderingHint  {

	public DateTimeFormatRenderingHint(boolean a, int b) {
	}
}
