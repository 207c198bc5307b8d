// Stand-in for the maker's library com.calnolio.lisa.applicationframe.navigation: a navigation point outside the application (a URL).
package com.calnolio.lisa.applicationframe.navigation;

import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.base_data.text.NameData;

public abstract class AbstractExternalNavigationPoint implements NavigationPoint {

	private Data<?> name;

	protected AbstractExternalNavigationPoint(Data<?> name) {
		this.name = name;
	}

	@Override
	public Name getName() {
		return Name.valueOf(String.valueOf(name));
	}

	@Override
	public void setName(NameData<?> name) {
		this.name = name;
	}

	public abstract String toExternalForm();
}
