// Stand-in for the maker's library com.calnolio.lisa.util: the Swing icon of a symbol (a named 16-pixel resource icon).
package com.calnolio.lisa.util;

import jvm.ui_svg.resources.ResourceSwingIcon16;
import jvm.ui_svg.resources.SwingIcon;
import ln.base_data.other.Symbol;

public final class SymbolUtil {

	private SymbolUtil() {
	}

	/** Null for no symbol. */
	public static SwingIcon toSwingIcon(Symbol symbol) {
		if (symbol == null || symbol.isNIL()) {
			return null;
		}
		return new ResourceSwingIcon16(String.valueOf(symbol));
	}
}
