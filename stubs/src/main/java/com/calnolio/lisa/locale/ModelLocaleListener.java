// Stand-in for the maker's library com.calnolio.lisa.locale: is told when the model (data) language changes.
package com.calnolio.lisa.locale;

public interface ModelLocaleListener {

	void modelLocaleChanged();
}
