// Stand-in for the maker's library com.calnolio.lisa.widgets.util: measures of a small in-cell chart (spark line).
package com.calnolio.lisa.widgets.util;

public class SparkLine  {

	private static final int BAR_WIDTH = 50;
	private static final int POINT_WIDTH = 3;

	/** The width in pixels of a spark line of that many values; a percentage bar has a fixed width. */
	public static int getWidth(int valueCount, boolean percentageBar) {
		return percentageBar ? BAR_WIDTH : Math.max(BAR_WIDTH, valueCount * POINT_WIDTH);
	}
}
