// Stand-in for the maker's library com.calnolio.lisa.locale: something that shows text and must be refreshed when the UI language changes.
package com.calnolio.lisa.locale;

public interface Localizable {

	void localeChanged();
}
