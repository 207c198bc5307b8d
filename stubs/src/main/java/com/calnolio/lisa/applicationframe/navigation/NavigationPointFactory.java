// Stand-in for the maker's library com.calnolio.lisa.applicationframe.navigation: turns an internal URL into its navigation point.
package com.calnolio.lisa.applicationframe.navigation;

public interface NavigationPointFactory  {

	com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint toInternalNavigationPoint(com.calnolio.lisa.applicationframe.navigation.InternalURL url) throws NavigationException;
}
