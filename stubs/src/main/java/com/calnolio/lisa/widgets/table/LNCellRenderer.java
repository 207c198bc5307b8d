// Stand-in for the maker's library com.calnolio.lisa.widgets.table: draws a table cell (a Swing table cell renderer) and tells its preferred width.
package com.calnolio.lisa.widgets.table;

public class LNCellRenderer extends javax.swing.table.DefaultTableCellRenderer {

	/** The width the cell would like: the formatted text's width plus a small margin. */
	public int getPrefWidth(LNCellFormat textFormat, int row, int column, int level, java.awt.FontMetrics metrics,
			ln.base_data.other.Symbol symbol, Object objectToFormat) {
		String text = textFormat == null || textFormat.getCellContentFormatter() == null ? String.valueOf(objectToFormat)
				: textFormat.getCellContentFormatter().toString(objectToFormat);
		return metrics.stringWidth(text) + 8;
	}
}
