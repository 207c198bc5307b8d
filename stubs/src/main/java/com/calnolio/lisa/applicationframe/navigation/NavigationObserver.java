// Stand-in for the maker's library com.calnolio.lisa.applicationframe.navigation: hears how a navigation ended.
package com.calnolio.lisa.applicationframe.navigation;

public interface NavigationObserver {

	void navigationSucceeded();

	void navigationExceptionOccurred(NavigationException e);
}
