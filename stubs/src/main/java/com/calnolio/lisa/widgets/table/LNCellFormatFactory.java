// Stand-in for the maker's library com.calnolio.lisa.widgets.table: a plain stand-in of the UI framework.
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

	public static com.calnolio.lisa.widgets.table.LNCellFormat createCellFormat(boolean a, byte b, byte c) {
		return null;
	}
}
