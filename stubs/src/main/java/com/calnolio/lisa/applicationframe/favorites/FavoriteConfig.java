// Stand-in for the maker's library com.calnolio.lisa.applicationframe.favorites: a plain stand-in of the UI framework.
package com.calnolio.lisa.applicationframe.favorites;

public class FavoriteConfig  {

	public FavoriteConfig(boolean a, com.calnolio.lisa.applicationframe.favorites.Favorite[] b) {
	}
}
