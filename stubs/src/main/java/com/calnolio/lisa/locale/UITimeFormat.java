// Stand-in for the maker's library com.calnolio.lisa.locale: names of time concepts in the UI language.
package com.calnolio.lisa.locale;

import ln.base_data.i18n.UIText;

public final class UITimeFormat {

	private UITimeFormat() {
	}

	/** The name of a periodicity type (1 year, 2 half-year, 3 quarter, 4 month, 5 week, 6 day). */
	public static UIText getPeriodicityName(byte type) {
		String[] names = { "Jahr", "Halbjahr", "Quartal", "Monat", "Woche", "Tag" };
		return type >= 1 && type <= names.length ? UIText.DE(names[type - 1]) : UIText.DE("Periodizität " + type);
	}
}
