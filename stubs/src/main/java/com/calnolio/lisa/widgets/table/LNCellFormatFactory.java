// Stand-in for the maker's library com.calnolio.lisa.widgets.table: the common cell formats of tables, and new formats with a horizontal alignment (Swing's constants); the formats are kept with the cells, while the plain Swing tables of this stand-in draw cells in Swing's default way.
package com.calnolio.lisa.widgets.table;

public class LNCellFormatFactory  {

	public static final LNCellFormat FORMAT_NONE_TRAVERSABLE_CENTER = new LNCellFormat();

	public static final LNCellFormat FORMAT_TRAVERSABLE_HYPERLINK = new LNCellFormat();

	public static final LNCellFormat FORMAT_NONE_TRAVERSABLE_RIGHT = new LNCellFormat();

	public static final LNCellFormat FORMAT_COLUMN_LABEL_CENTER = new LNCellFormat();

	public static final LNCellFormat FORMAT_NONE_TRAVERSABLE_LEFT = new LNCellFormat();

	public static final LNCellFormat FORMAT_TRAVERSABLE_CENTER = new LNCellFormat();

	public static final LNCellFormat FORMAT_ROW_SUM_RIGHT = new LNCellFormat();

	public static final LNCellFormat FORMAT_TRAVERSABLE_LEFT_BOLD = new LNCellFormat();

	public static final LNCellFormat FORMAT_TRAVERSABLE_LEFT = new LNCellFormat();

	public static final LNCellFormat FORMAT_TRAVERSABLE_RIGHT = new LNCellFormat();

	public static final LNCellFormat FORMAT_ROW_TITLE_CENTER = new LNCellFormat();

	/**
	 * A new format; the alignment is one of Swing's horizontal constants (LEFT, CENTER, RIGHT, LEADING, TRAILING), any other
	 * value aligns leading. Traversability and the kind of format are not distinguished by the stand-in's cells.
	 */
	public static com.calnolio.lisa.widgets.table.LNCellFormat createCellFormat(boolean traversable, byte formatType, byte alignment) {
		LNCellFormat format = new LNCellFormat();
		switch (alignment) {
		case javax.swing.SwingConstants.LEFT:
		case javax.swing.SwingConstants.CENTER:
		case javax.swing.SwingConstants.RIGHT:
		case javax.swing.SwingConstants.LEADING:
		case javax.swing.SwingConstants.TRAILING:
			format.setHorizontalAlignment(alignment);
			break;
		default:
			format.setHorizontalAlignment(javax.swing.SwingConstants.LEADING);
		}
		return format;
	}
}
