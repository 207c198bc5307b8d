// Stand-in for the maker's library com.calnolio.lisa.applicationframe.navigation: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.navigation;

public class LNExternalNavigationPoint  {

	public static boolean isCalnoLioExternalNavigationPoint(com.calnolio.lisa.applicationframe.navigation.InternalURL a) {
		return false;
	}
}
