// Stand-in for the maker's library com.calnolio.lisa.applicationframe.navigation: navigates inside one section and names where it stands.
package com.calnolio.lisa.applicationframe.navigation;

public interface NavigationController {

	InternalNavigationPoint getCurrentNavigationPoint();

	InternalNavigationPoint getNavigationPoint(Object sectionObject);

	void navigateTo(InternalNavigationPoint point, NavigationObserver observer);
}
