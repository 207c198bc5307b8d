// Stand-in for the maker's library com.calnolio.user: a user's stored favourite navigation point (name and point): it keeps neither, so it gives back no navigation point.
package com.calnolio.user.database.model;

public class NavigationPointFavorite {

	public com.calnolio.lisa.applicationframe.navigation.NavigationPoint toNavigationPoint() {
		return null;
	}

	public void setParent(com.calnolio.identifiable.database.model.folder.Folder folder) {
	}

	public NavigationPointFavorite(ln.base_data.text.NameData name, com.calnolio.lisa.applicationframe.navigation.NavigationPoint navigationPoint) {
	}
}
