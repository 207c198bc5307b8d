// Stand-in for the maker's library com.calnolio.lisa.widgets.seperators: makes the separators of the UI.
package com.calnolio.lisa.widgets.seperators;

import javax.swing.JSeparator;

public final class SeparatorFactory {

	private SeparatorFactory() {
	}

	public static JSeparator createJSeparator(int orientation) {
		return new JSeparator(orientation);
	}
}
