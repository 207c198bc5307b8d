// Stand-in for the maker's library com.calnolio.lisa.applicationframe.navigation: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.navigation;

public abstract class AbstractExternalNavigationPoint  {

	public Object toExternalForm() {
		return null;
	}
}
