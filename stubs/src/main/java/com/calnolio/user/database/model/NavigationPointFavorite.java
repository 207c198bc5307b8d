// Stand-in for the maker's library com.calnolio.user: a user's stored favourite navigation point: an object of the database (name and point) in a folder of favourites, giving back its point.
package com.calnolio.user.database.model;

import com.calnolio.identifiable.database.model.DefaultIdentifiable;
import com.calnolio.identifiable.database.model.IdentifiableManager;
import com.calnolio.identifiable.database.model.folder.Folder;
import com.calnolio.identifiable.database.model.folder.FolderElement;
import com.calnolio.identifiable.database.model.folder.FolderElementParentSupport;
import com.calnolio.identifiable.shared.datamodel.TreeDataNode;
import com.calnolio.lisa.applicationframe.navigation.NavigationPoint;

import ln.base_data.text.NameData;

public class NavigationPointFavorite extends DefaultIdentifiable implements FolderElement {

	private final FolderElementParentSupport<Folder<?>, NavigationPointFavorite> parentSupport = new FolderElementParentSupport<>();
	private final NavigationPoint navigationPoint;

	public NavigationPointFavorite(NameData name, NavigationPoint navigationPoint) {
		super(IdentifiableManager.current().nextObjectID(), name);
		this.navigationPoint = navigationPoint;
	}

	/** The navigation point this favourite was made for. */
	public NavigationPoint toNavigationPoint() {
		return navigationPoint;
	}

	@Override
	public Folder<?> getParent() {
		return parentSupport.getParent();
	}

	/** Moves the favourite into the folder (out of its old one). */
	@Override
	public void setParent(Folder<? extends FolderElement> folder) {
		parentSupport.setParent(folder, this);
	}

	@Override
	public FolderElement createCopy() {
		return new NavigationPointFavorite(getNameData(), navigationPoint);
	}

	@Override
	public TreeDataNode createIdentifiableView() {
		return createTreeDataNode(getSymbol(), 0);
	}
}
