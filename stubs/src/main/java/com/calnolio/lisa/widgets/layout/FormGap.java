// Stand-in for the maker's library com.calnolio.lisa.widgets.layout: a gap between rows or columns of a form, in pixels.
package com.calnolio.lisa.widgets.layout;

public final class FormGap {

	public static final FormGap NO_GAP = new FormGap(0);
	public static final FormGap MINOR_GAP = new FormGap(2);
	public static final FormGap DEFAULT_GAP = new FormGap(4);
	public static final FormGap GAP_BETWEEN_ROWS = new FormGap(4);
	public static final FormGap GAP_BETWEEN_COLUMNS = new FormGap(8);
	public static final FormGap GAP_BETWEEN_HORIZONTAL_RADIO_BUTTONS = new FormGap(12);
	public static final FormGap GAP_BETWEEN_TOOL_BAR_BUTTONS = new FormGap(4);
	public static final FormGap BLOCK_GAP = new FormGap(16);

	private final int pixels;

	private FormGap(int pixels) {
		this.pixels = pixels;
	}

	public static FormGap createCustomFormGap(int pixels) {
		return new FormGap(pixels);
	}

	/** An empty border of this gap on the chosen sides. */
	public javax.swing.border.Border createEmptyBorder(boolean top, boolean left, boolean bottom, boolean right) {
		return javax.swing.BorderFactory.createEmptyBorder(top ? pixels : 0, left ? pixels : 0, bottom ? pixels : 0, right ? pixels : 0);
	}

	public int getPixels() {
		return pixels;
	}
}
