// Stand-in for the maker's library com.calnolio.lisa.applicationframe.navigation: a navigation that was invalid, not found or aborted.
package com.calnolio.lisa.applicationframe.navigation;

import ln.base_data.Data;

public class NavigationException extends Exception {

	private final NavigationPoint navigationPoint;

	public NavigationException(String message) {
		this(message, null);
	}

	public NavigationException(String message, NavigationPoint navigationPoint) {
		super(message);
		this.navigationPoint = navigationPoint;
	}

	public static NavigationException invalid(Data<?> message) {
		return new NavigationException(String.valueOf(message));
	}

	public static NavigationException invalid(String message) {
		return new NavigationException(message);
	}

	public static NavigationException invalidNotFound(Object target) {
		return new NavigationException("not found: " + target);
	}

	public static NavigationException aborted(NavigationPoint navigationPoint) {
		return new NavigationException("aborted", navigationPoint);
	}

	public NavigationPoint getNavigationPoint() {
		return navigationPoint;
	}
}
