// Stand-in for the maker's library com.calnolio.lisa.applicationframe.favorites: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.favorites;

public class SectionKeyFavorite  {

	public SectionKeyFavorite(String a) {
	}
}
