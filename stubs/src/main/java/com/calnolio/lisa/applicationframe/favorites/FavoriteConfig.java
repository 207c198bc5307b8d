// Stand-in for the maker's library com.calnolio.lisa.applicationframe.favorites: the favourites a program offers, and whether the user may change them.
package com.calnolio.lisa.applicationframe.favorites;

import java.util.Arrays;
import java.util.List;

public class FavoriteConfig {

	private final boolean editable;
	private final List<Favorite> favorites;

	public FavoriteConfig(boolean editable, Favorite[] favorites) {
		this.editable = editable;
		this.favorites = Arrays.asList(favorites);
	}

	public boolean isEditable() {
		return editable;
	}

	public List<Favorite> getFavorites() {
		return favorites;
	}
}
