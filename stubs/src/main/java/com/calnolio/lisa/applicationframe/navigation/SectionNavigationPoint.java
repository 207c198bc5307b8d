// Stand-in for the maker's library com.calnolio.lisa.applicationframe.navigation: a navigation point to a section, by its key.
package com.calnolio.lisa.applicationframe.navigation;

import ln.base_data.text.NameData;

public class SectionNavigationPoint extends InternalNavigationPoint {

	private final String sectionKey;

	public SectionNavigationPoint(String sectionKey, NameData<?> name) {
		super(name);
		this.sectionKey = sectionKey;
	}

	public String getSectionKey() {
		return sectionKey;
	}

	@Override
	public InternalURL getInternalURL() {
		InternalURL url = super.getInternalURL();
		url.putType(sectionKey);
		return url;
	}
}
