// Stand-in for the maker's library com.calnolio.lisa.applicationframe.favorites: an entry the user put among the favourites.
package com.calnolio.lisa.applicationframe.favorites;

public interface Favorite {

	String getKey();
}
