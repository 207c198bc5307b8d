// Stand-in for the maker's library com.calnolio.lisa.applicationframe.navigation: a navigation controller of a section.
package com.calnolio.lisa.applicationframe.navigation;

public abstract class AbstractNavigationController implements NavigationController {

	private final Object section;

	public AbstractNavigationController(Object section) {
		this.section = section;
	}

	protected Object getSection() {
		return section;
	}

	@Override
	public InternalNavigationPoint getNavigationPoint(Object sectionObject) {
		return getCurrentNavigationPoint();
	}
}
