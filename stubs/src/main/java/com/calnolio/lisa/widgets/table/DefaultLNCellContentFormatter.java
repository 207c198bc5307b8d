// Stand-in for the maker's library com.calnolio.lisa.widgets.table: shows a cell value as its text (and symbol, if asked).
package com.calnolio.lisa.widgets.table;

import ln.base_data.Data;

public class DefaultLNCellContentFormatter implements LNCellContentFormatter {

	private final boolean showText;
	private final boolean showSymbol;

	public DefaultLNCellContentFormatter() {
		this(true, false);
	}

	public DefaultLNCellContentFormatter(boolean showText, boolean showSymbol) {
		this.showText = showText;
		this.showSymbol = showSymbol;
	}

	@Override
	public String toString(Object value) {
		if (!showText || value == null || (value instanceof Data && ((Data<?>) value).isNIL())) {
			return "";
		}
		return value instanceof Data ? ln.base_data.locale.DisplayDataFormatContextManager.toDisplayString((Data<?>) value) : value.toString();
	}
}
