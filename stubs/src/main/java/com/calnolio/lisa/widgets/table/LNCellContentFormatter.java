// Stand-in for the maker's library com.calnolio.lisa.widgets.table: turns a cell value into its text, symbol and image.
package com.calnolio.lisa.widgets.table;

import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.other.Symbol;

public interface LNCellContentFormatter {

	String toString(Object value);

	default Symbol getSymbol(Object value) {
		return null;
	}

	default LNCellImage getImage(Object value) {
		return null;
	}

	default int getGap(Object value, byte dimension, UIScaleContext scaleContext) {
		return 0;
	}
}
