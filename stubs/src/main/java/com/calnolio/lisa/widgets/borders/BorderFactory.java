// Stand-in for the maker's library com.calnolio.lisa.widgets.borders: makes the borders of the UI.
package com.calnolio.lisa.widgets.borders;

import java.awt.Color;

import javax.swing.border.Border;

public class BorderFactory {

	private static final BorderFactory DEFAULT = new BorderFactory();

	public static BorderFactory getDefaultBorderFactory() {
		return DEFAULT;
	}

	public Border createEmptyBorder(int top, int left, int bottom, int right) {
		return javax.swing.BorderFactory.createEmptyBorder(top, left, bottom, right);
	}

	public Border createMatteBorder(int top, int left, int bottom, int right, Color color) {
		return javax.swing.BorderFactory.createMatteBorder(top, left, bottom, right, color);
	}

	public Border createLineBorder(Color color) {
		return javax.swing.BorderFactory.createLineBorder(color);
	}
}
