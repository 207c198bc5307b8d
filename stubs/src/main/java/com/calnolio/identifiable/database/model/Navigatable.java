// Stand-in for the maker's library com.calnolio.identifiable: an object the user interface can navigate to.
package com.calnolio.identifiable.database.model;

import com.calnolio.lisa.applicationframe.navigation.InternalNavigationPoint;
import com.calnolio.lisa.applicationframe.navigation.NavigationException;

public interface Navigatable extends Identifiable, com.calnolio.lisa.resources.SymbolOwner {

	InternalNavigationPoint createNavigationPoint() throws NavigationException;
}
