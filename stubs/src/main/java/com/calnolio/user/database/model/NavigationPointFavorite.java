// Stand-in for the maker's library com.calnolio.user: NavigationPointFavorite with the members the project calls, values held in memory.
package com.calnolio.user.database.model;

public class NavigationPointFavorite {

	public com.calnolio.lisa.applicationframe.navigation.NavigationPoint toNavigationPoint() {
		return null;
	}

	public void setParent(com.calnolio.identifiable.database.model.folder.Folder a0) {
	}

	public NavigationPointFavorite(ln.base_data.text.NameData a0, com.calnolio.lisa.applicationframe.navigation.NavigationPoint a1) {
	}
}
