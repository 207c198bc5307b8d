// Stand-in for the maker's library com.calnolio.lisa.widgets.field: the preferred widths of the form's text fields.
package com.calnolio.lisa.widgets.field;

public final class LNFormattedTextField {

	public static final int WIDTH_SMALL_TIME_FIELD = 60;
	public static final int WIDTH_SMALL_NUMBER_FIELD = 60;
	public static final int WIDTH_VERY_SMALL_NUMBER_FIELD = 40;
	public static final Width WIDTH_LARGE_TEXT_FIELD = new Width(300);

	/** A field width in pixels. */
	public static final class Width {
		private final int pixels;

		private Width(int pixels) {
			this.pixels = pixels;
		}

		public int getPixels() {
			return pixels;
		}
	}

	private LNFormattedTextField() {
	}
}
