// Stand-in for the maker's library com.calnolio.lisa.widgets.table: how the columns of a table are formatted and share width.
package com.calnolio.lisa.widgets.table;

public class LNTableFormatModel  {

	private final java.util.Map<Integer, Double> adjustingWidths = new java.util.HashMap<>();

	/** The column that takes up the width when the given visible column is resized. */
	public int getResizeColumnIndex(int visibleColumnIndex) {
		return visibleColumnIndex;
	}

	/** The cell format of a column (by model index, or by visible index when the flag says so). */
	public LNCellFormat getColumnCellFormat(int columnIndex, boolean visibleColumnIndex) {
		return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
	}

	/** Lets the column take this share of the width left over. */
	public void setColumnAdjustingWidth(int columnIndex, double weight) {
		adjustingWidths.put(columnIndex, weight);
	}

	public double getColumnAdjustingWidth(int columnIndex) {
		return adjustingWidths.getOrDefault(columnIndex, 0.0);
	}
}
