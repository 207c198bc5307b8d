// Stand-in for the maker's library com.calnolio.lisa.applicationframe.navigation: a place in the application that the user can navigate to.
package com.calnolio.lisa.applicationframe.navigation;

import ln.base_data.text.Name;
import ln.base_data.text.NameData;

public interface NavigationPoint extends java.io.Serializable {

	Name getName();

	void setName(NameData<?> name);

	default boolean isValid() {
		return getNavigationException() == null;
	}

	default NavigationException getNavigationException() {
		return null;
	}
}
