// Stand-in for the maker's library com.calnolio.lisa.applicationframe.navigation: a navigation point outside the application (a URL).
package com.calnolio.lisa.applicationframe.navigation;

import ln.base_data.Data;
import ln.base_data.text.Name;

public abstract class AbstractExternalNavigationPoint implements NavigationPoint {

	private final Data<?> name;

	protected AbstractExternalNavigationPoint(Data<?> name) {
		this.name = name;
	}

	@Override
	public Name getName() {
		return Name.valueOf(String.valueOf(name));
	}

	public abstract String toExternalForm();
}
