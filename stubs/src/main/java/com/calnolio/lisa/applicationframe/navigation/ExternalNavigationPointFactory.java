// Stand-in for the maker's library com.calnolio.lisa.applicationframe.navigation: makes the navigation point of a URL.
package com.calnolio.lisa.applicationframe.navigation;

import ln.base_data.Data;

public final class ExternalNavigationPointFactory {

	private ExternalNavigationPointFactory() {
	}

	/** The navigation point of the URL; a URL Java cannot read is refused. */
	public static AbstractExternalNavigationPoint createExternalNavigationPoint(Data<?> name, String url) throws java.net.MalformedURLException {
		new java.net.URL(url);
		return new AbstractExternalNavigationPoint(name) {
			@Override
			public String toExternalForm() {
				return url;
			}

			@Override
			public NavigationException getNavigationException() {
				return url == null || url.isEmpty() ? new NavigationException("no URL") : null;
			}
		};
	}
}
