// Stand-in for the maker's library com.calnolio.lisa.applicationframe.favorites: a favourite that opens a section by its key.
package com.calnolio.lisa.applicationframe.favorites;

public class SectionKeyFavorite implements Favorite {

	private final String sectionKey;

	public SectionKeyFavorite(String sectionKey) {
		this.sectionKey = sectionKey;
	}

	@Override
	public String getKey() {
		return sectionKey;
	}
}
