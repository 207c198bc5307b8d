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

	/** Tells that a navigation ended here; the container records the visit itself, so nothing else listens in the stand-in. */
	protected void fireNavigationPerformed() {
	}

	@Override
	public InternalNavigationPoint getNavigationPoint(Object sectionObject) {
		return getCurrentNavigationPoint();
	}
}
