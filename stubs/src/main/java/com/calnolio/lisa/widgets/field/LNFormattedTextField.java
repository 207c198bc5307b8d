// Stand-in for the maker's library com.calnolio.lisa.widgets.field: the preferred widths of the form's text fields.
package com.calnolio.lisa.widgets.field;

public final class LNFormattedTextField {

	public static final int WIDTH_SMALL_TIME_FIELD = 60;
	public static final int WIDTH_SMALL_NUMBER_FIELD = 60;
	public static final int WIDTH_VERY_SMALL_NUMBER_FIELD = 40;
	public static final int WIDTH_LARGE_TEXT_FIELD = 300;

	private LNFormattedTextField() {
	}
}
