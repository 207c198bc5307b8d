// Stand-in for the maker's library com.calnolio.lisa.applicationframe.navigation: tells internal links given as external ones.
package com.calnolio.lisa.applicationframe.navigation;

public final class LNExternalNavigationPoint {

	private LNExternalNavigationPoint() {
	}

	public static boolean isCalnoLioExternalNavigationPoint(InternalURL url) {
		return url != null && url.getString("program") != null;
	}
}
