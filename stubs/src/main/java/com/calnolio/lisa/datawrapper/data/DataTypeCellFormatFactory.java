// Stand-in for the maker's library com.calnolio.lisa.datawrapper: table cell formats for values of the basic data types.
package com.calnolio.lisa.datawrapper.data;

import javax.swing.SwingConstants;

import com.calnolio.lisa.widgets.table.LNCellFormat;

public final class DataTypeCellFormatFactory {

	public static final LNCellFormat STRING_FORMAT_LEFT = format(SwingConstants.LEFT);
	public static final LNCellFormat BOOLEAN_FORMAT = format(SwingConstants.CENTER);

	private DataTypeCellFormatFactory() {
	}

	private static LNCellFormat format(int horizontalAlignment) {
		LNCellFormat f = new LNCellFormat();
		f.setHorizontalAlignment(horizontalAlignment);
		return f;
	}
}
