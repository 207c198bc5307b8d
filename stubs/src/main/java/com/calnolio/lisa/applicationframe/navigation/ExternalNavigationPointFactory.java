// Stand-in for the maker's library com.calnolio.lisa.applicationframe.navigation: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.navigation;

public class ExternalNavigationPointFactory  {

	public static com.calnolio.lisa.applicationframe.navigation.AbstractExternalNavigationPoint createExternalNavigationPoint(ln.base_data.Data<?> a, String b) {
		return null;
	}
}
